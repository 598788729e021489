package app.ui.fragment;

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
}
