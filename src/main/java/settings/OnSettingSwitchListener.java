package settings;

import app.tools.MenuItem2;

/**
 * Switch-change listener of a SettingsAdapter: a row with a switch was toggled.
 */
public interface OnSettingSwitchListener {
    void onSwitchChanged(MenuItem2 item, boolean checked);
}
