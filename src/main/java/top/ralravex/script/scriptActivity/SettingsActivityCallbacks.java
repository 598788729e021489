/*
 * Wraps a SettingsActivity so it can be passed as both a file-picker callback and an
 * input-method-picker callback.
 */
package top.ralravex.script.scriptActivity;

import app.form.widgets.FilePickerCallback;
import app.form.widgets.ImePickerCallback;

public final class SettingsActivityCallbacks implements FilePickerCallback, ImePickerCallback {
    public final SettingsActivity activity;

    public SettingsActivityCallbacks(SettingsActivity activity) {
        this.activity = activity;
    }

}
