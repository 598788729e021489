package app.form.widgets;

/**
 * Marks what an image row of the settings form (RalravexScriptImagePickerPreference) reports its
 * picks to. The row's button (ClickAction 3) records the row on the SettingsDelegate's activity,
 * whose onActivityResult adds the chosen images.
 */
public interface ImePickerCallback {
}
