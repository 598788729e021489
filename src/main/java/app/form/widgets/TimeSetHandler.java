/*
 * Applies a time picked in a TimePickerDialog to its preference as a zero-padded hours:minutes
 * string, then stores it, shows it and notifies change listeners.
 */
package app.form.widgets;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Locale;

import top.ralravex.script.ui.form.RalravexScriptTimePickerPreference;

public final class TimeSetHandler implements TimePickerDialog.OnTimeSetListener {
  public final RalravexScriptTimePickerPreference preference;
  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		RalravexScriptTimePickerPreference host = preference;
    // For example, hour 9 and minute 5 give "09:05"; hours run from 0 to 23.
    String time = String.format(Locale.getDefault(), "%02d:%02d", new Object[]{hourOfDay, minute});
    host.setTimeValue(time);
    host.valueView.setText(time);
    host.callChangeListener(time);
  }
  public TimeSetHandler(RalravexScriptTimePickerPreference host) {
    this.preference = host;
  }
}
