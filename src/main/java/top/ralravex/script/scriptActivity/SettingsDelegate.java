package top.ralravex.script.scriptActivity;

import forms.FormCallback;
import forms.FormListener;

/**
 * Keeps the settings screen it acts for, fixed at construction.
 */
public final class SettingsDelegate implements FormCallback, FormListener {

    public final SettingsActivity activity;

    public SettingsDelegate(SettingsActivity activity) {
        this.activity = activity;
    }
}
