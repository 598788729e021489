package app.form.widgets;

/**
 * Marks what a file row of the settings form (RalravexScriptFileTextPreference) reports its picks
 * to. The row's button (ClickAction 2) records the row on the SettingsDelegate's activity, whose
 * onActivityResult stores the chosen path.
 */
public interface FilePickerCallback {
}
