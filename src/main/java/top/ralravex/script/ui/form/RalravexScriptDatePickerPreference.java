/*
 * Shows a labelled date field whose text is the persisted date string, or the calendar's date
 * formatted with dateFormat when nothing is stored. A bind fills the title, the optional notice
 * and the value, and hands clicks on the value to ClickAction with this preference and the number
 * 1. setDateValue persists a new string and calls notifyChanged, so the next bind shows it.
 */
package top.ralravex.script.ui.form;

import app.home.ClickAction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.textview.MaterialTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import top.ralravex.script.R;

public class RalravexScriptDatePickerPreference extends Preference {

    public MaterialTextView titleView;
    public MaterialTextView valueView;
    public String notice;
    public String dateFormat = "yyyy-MM-dd";
    /**
     * Captured once at construction, so the fallback text shows the date the preference was
     * created, not the date of each bind.
     */
    public final Calendar calendar = Calendar.getInstance();

    public RalravexScriptDatePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_script_form_input);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        titleView = (MaterialTextView) holder.findViewById(R.id.title);
        MaterialTextView noticeView = (MaterialTextView) holder.findViewById(R.id.notice);
        valueView = (MaterialTextView) holder.findViewById(R.id.value);

        CharSequence title = getTitle();
        if (title != null) {
            titleView.setText(title);
        }

        String notice = getNotice();
        if (notice != null && !notice.toString().isEmpty()) {
            noticeView.setText(notice);
            noticeView.setVisibility(View.VISIBLE);
        } else {
            noticeView.setVisibility(View.GONE);
        }

        // A stored value takes priority; an empty string counts as unset.
        String dateValue = getDateValue();
        if (dateValue != null && !dateValue.isEmpty()) {
            valueView.setText(dateValue);
        } else {
            // Formatted with the default locale; the default pattern gives a four-digit year, a
            // two-digit month and a two-digit day joined by hyphens.
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
            valueView.setText(sdf.format(calendar.getTime()));
        }

        valueView.setOnClickListener(
                new ClickAction(this, 1)
        );
    }

    /**
     * 获取通知文字
     *
     * @return 通知文字
     */
    public String getNotice() {
        return notice;
    }

    /**
     * 设置通知文字
     *
     * @param notice 通知文字
     */
    public void setNotice(@Nullable String notice) {
        this.notice = notice;
    }

    /**
     * 设置日期格式
     *
     * @param format 兼容的日期格式
     */
    public void setDateFormat(String format) {
        // Takes effect at the next bind and applies only to the fallback text; a stored value is
        // shown exactly as stored, whatever the format.
        this.dateFormat = format;
    }

    /**
     * 获取日期输入
     *
     * @return 日期输入
     */
    public String getDateValue() {
        // Empty when nothing is persisted, which the bind treats as unset.
        return getPersistedString("");
    }

    /**
     * 设置日期输入
     *
     * @param value 日期输入
     */
    public void setDateValue(String value) {
        // Persist before notifyChanged, so the rebind triggered by the change reads the new value.
        persistString(value);
        notifyChanged();
    }
}
