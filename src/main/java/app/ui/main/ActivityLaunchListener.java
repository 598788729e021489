/*
 * Click handler that SettingsFragment attaches to its system info button (type 0) and its open
 * source button (type 1); each click builds a fresh Intent from the fragment.
 */
package app.ui.main;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import top.ralravex.script.ui.home.activity.OpenSourceActivity;
import top.ralravex.script.ui.home.activity.SystemInfoActivity;

/**
 * Type 0 opens SystemInfoActivity and every other type opens OpenSourceActivity, each by passing a
 * new Intent to startActivity.
 */
public final class ActivityLaunchListener implements View.OnClickListener {
    public final int type;

    /**
     * The fragment is both the Context for the Intent and the caller of startActivity.
     */
    public final SettingsFragment fragment;

    public ActivityLaunchListener(SettingsFragment settingsFragment, int type) {
        this.type = type;
        this.fragment = settingsFragment;
    }

    /**
     * requireContext throws IllegalStateException if the fragment is no longer attached when the
     * click arrives.
     */
    @Override
    public final void onClick(View view) {
        Fragment settingsFragment = this.fragment;
        switch (this.type) {
            case 0:
                settingsFragment.startActivity(new Intent(settingsFragment.requireContext(), SystemInfoActivity.class));
                break;
            default:
                settingsFragment.startActivity(new Intent(settingsFragment.requireContext(), OpenSourceActivity.class));
                break;
        }
    }
}
