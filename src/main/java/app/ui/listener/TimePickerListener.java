/*
 * Turns the picked hour and minute into a zero-padded 24-hour string, such as 09:05 for 9 and 5.
 * It then stores the string on the time preference, shows it and reports it to the change
 * listener.
 */
package app.ui.listener;

import android.app.TimePickerDialog;

import top.ralravex.script.ui.form.RalravexScriptTimePickerPreference;

public final class TimePickerListener implements TimePickerDialog.OnTimeSetListener {

    public final RalravexScriptTimePickerPreference preference;

    public TimePickerListener(RalravexScriptTimePickerPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
        String time = String.format(java.util.Locale.getDefault(), "%02d:%02d", hourOfDay, minute);
        RalravexScriptTimePickerPreference _preference = this.preference;
        _preference.setTimeValue(time);
        _preference.timeText.setText(time);
        _preference.callChangeListener(time);
    }
}
