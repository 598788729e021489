package app.ui.fragment;

import android.content.Intent;
import android.provider.Settings;

import app.tools.MenuItem2;

import settings.OnSettingClickListener;
import settings.OnSettingSwitchListener;

/**
 * Serves as both the item-click and the switch-change listener of the account settings list.
 */
public final class SettingsListeners implements OnSettingClickListener, OnSettingSwitchListener {
    public final AccountFragment owner;

    public SettingsListeners(AccountFragment accountFragment) {
        this.owner = accountFragment;
    }

    /**
     * The "关闭优化" row (type 5) opens the system battery optimization settings; the switch is
     * set from the real state again when the fragment resumes.
     */
    @Override
    public void onSwitchChanged(MenuItem2 item, boolean checked) {
        if (item.getFunctionType() == 5) {
            owner.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        }
    }
}
