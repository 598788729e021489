package top.ralravex.script.scriptActivity;

import callbacks.ActionCallback;
import callbacks.ResultCallback;

/**
 * This class only holds the activity. It adds no members of its own for the two callback
 * interfaces.
 */
public final class SettingsActivityCallbacks implements ActionCallback, ResultCallback {
    public final SettingsActivity activity;

    public SettingsActivityCallbacks(SettingsActivity activity) {
        this.activity = activity;
    }

}
