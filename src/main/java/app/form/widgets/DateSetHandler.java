/*
 * Applies a date chosen in a DatePickerDialog to its preference: formats it with the preference's
 * dateFormat pattern, stores it, shows it in valueView and notifies change listeners.
 */
package app.form.widgets;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import top.ralravex.script.ui.form.RalravexScriptDatePickerPreference;

public final class DateSetHandler implements DatePickerDialog.OnDateSetListener {
  public final RalravexScriptDatePickerPreference preference;
  @Override
  public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    Calendar calendar = preference.calendar;
    // DatePicker months start at 0, matching Calendar. The hour and minute fields keep whatever
    // values they already had.
    calendar.set(year, month, dayOfMonth);
    SimpleDateFormat sdf = new SimpleDateFormat(preference.dateFormat, Locale.getDefault());
    String date = sdf.format(calendar.getTime());
    preference.setDateValue(date);
    preference.valueView.setText(date);
    preference.callChangeListener(date);
  }
  public DateSetHandler(RalravexScriptDatePickerPreference preference) {
    this.preference = preference;
  }
}
