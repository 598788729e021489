package app.ui.main;

import app.adapter.OnFunctionItemClickListener;
import app.adapter.OnFunctionSwitchChangeListener;

/**
 * The same class serves as both item-click and switch-change listener. SettingsFragment registers
 * a separate instance for each.
 */
public final class SettingsListener implements OnFunctionItemClickListener, OnFunctionSwitchChangeListener {
    public final SettingsFragment fragment;

    public SettingsListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }
}
