/*
 * Shows a time field whose text is the persisted time string, or the hour and minute captured when
 * the preference was created. A bind fills the title, the optional notice and the value, and hands
 * clicks on the value to ClickAction with this preference and the number 7. setTimeValue stores a
 * new string and calls notifyChanged, so the next bind shows it. is24Hour is set here but not read
 * within this class.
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

import java.util.Calendar;
import java.util.Locale;

import top.ralravex.script.R;

public class RalravexScriptTimePickerPreference extends Preference {

    /**
     * Taken once at construction, so the fallback time does not advance between binds.
     */
    public final Calendar calendar = Calendar.getInstance();
    public boolean is24Hour = true;
    public MaterialTextView titleView;
    public MaterialTextView valueView;
    public String notice;

    public RalravexScriptTimePickerPreference(Context context, AttributeSet attrs) {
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

        String timeValue = getTimeValue();
        if (timeValue != null && !timeValue.isEmpty()) {
            valueView.setText(timeValue);
        } else {
            // A zero-padded 24-hour clock: hour 9, minute 5 gives 09:05, and hour 21, minute 30
            // gives 21:30, whatever is24Hour holds.
            String defaultTime = String.format(
                    Locale.getDefault(),
                    "%02d:%02d",
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE)
            );
            valueView.setText(defaultTime);
        }

        valueView.setOnClickListener(
                new ClickAction(this, 7)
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
     * 设置时间为24小时制
     *
     * @param is24Hour 是否为24小时制
     */
    public void set24Hour(boolean is24Hour) {
        this.is24Hour = is24Hour;
    }


    /**
     * 获取时间输入
     *
     * @return 时间输入
     */
    public String getTimeValue() {
        // Empty when nothing is stored, which the bind treats as unset.
        return getPersistedString("");
    }

    /**
     * 设置时间输入
     *
     * @param time 时间输入
     */
    public void setTimeValue(String time) {
        // Persist before notifyChanged, so the rebind reads the new time.
        persistString(time);
        notifyChanged();
    }
}
