/*
 * Keeps a reference to the settings activity it was built for and acts as that screen's
 * file-picker and input-method-picker callback.
 */
package top.ralravex.script.scriptActivity;

import app.form.widgets.FilePickerCallback;
import app.form.widgets.ImePickerCallback;

public final class SettingsDelegate implements FilePickerCallback, ImePickerCallback {

    public final SettingsActivity activity;

    public SettingsDelegate(SettingsActivity activity) {
        this.activity = activity;
    }
}
