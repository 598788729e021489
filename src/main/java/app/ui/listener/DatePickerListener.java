/*
 * Applies a date picked in a dialog to the date preference. It sets the preference's calendar and
 * formats it with the preference's own pattern in the default locale. It then stores, displays and
 * reports that string to the change listener, in that order.
 */
package app.ui.listener;

import android.app.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import top.ralravex.script.ui.form.RalravexScriptDatePickerPreference;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {


    public final RalravexScriptDatePickerPreference preference;

    public DatePickerListener(RalravexScriptDatePickerPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = preference.calendar;
        // The month arrives zero-based from the picker, which is what Calendar expects.
        calendar.set(year, month, dayOfMonth);
        SimpleDateFormat sdf = new SimpleDateFormat(preference.dateFormat, Locale.getDefault());
        String dateStr = sdf.format(calendar.getTime());
        // 更新UI
        preference.setDateValue(dateStr);
        preference.dateText.setText(dateStr);
        preference.callChangeListener(dateStr);
    }
}
