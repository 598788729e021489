package settings;

/**
 * Item-click listener of a SettingsAdapter. A row click is handled by
 * app.form.widgets.ActionClickListener (kind 2), which reads the listener's owner.
 */
public interface OnSettingClickListener {
}
