/*
 * Shows a minimum–maximum range, stored as one persisted string with the two ends joined by a
 * hyphen. getMinValue and getMaxValue split that string on "-", and updateValueText builds the
 * display from them plus the optional unit. setRangeValue stores a new string and triggers a
 * rebind. Clicks on the value go to ClickAction with this preference and the number 5. minLabel
 * and maxLabel are set here but not read by this class.
 */
package top.ralravex.script.ui.form;

import app.home.ClickAction;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.textview.MaterialTextView;

import top.ralravex.script.R;

public class RalravexScriptRangeTextPreference extends Preference {

    public String unit = "";
    public String minLabel = "最小";
    public String maxLabel = "最大";
    public MaterialTextView titleView;
    public MaterialTextView valueView;
    public String notice;

    public RalravexScriptRangeTextPreference(Context context, AttributeSet attrs) {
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

        if (notice != null && !notice.isEmpty()) {
            noticeView.setText(notice);
            noticeView.setVisibility(View.VISIBLE);
        } else {
            noticeView.setVisibility(View.GONE);
        }

        updateValueText();
        valueView.setOnClickListener(
                new ClickAction(this, 5)
        );
    }

    /**
     * 获取最小范围数值
     *
     * @return 最小范围数值
     */
    public String getMinValue() {
        String range = getRangeValue();
        // The split is on every hyphen: "1-10" gives 1 and 10; the unset "-" gives an empty array,
        // so both ends are empty; "5-" gives minimum 5 and an empty maximum because trailing empty
        // parts are dropped. Neither end may itself contain a hyphen.
        if (range != null && range.contains("-")) {
            String[] parts = range.split("-");
            return parts.length > 0 ? parts[0] : "";
        }
        return "";
    }

    /**
     * 获取最大范围数值
     *
     * @return 最大范围数值
     */
    public String getMaxValue() {
        String range = getRangeValue();
        // "-10" splits into "" and "10", so only the maximum is set.
        if (range != null && range.contains("-")) {
            String[] parts = range.split("-");
            return parts.length > 1 ? parts[1] : "";
        }
        return "";
    }

    /**
     * 获取带有范围数值
     *
     * @return 范围数值，未设置时为 -
     */
    public String getRangeValue() {
        // Defaults to a bare hyphen, which the getters read as both ends empty.
        return getPersistedString("-");
    }

    /**
     * 设置范围数值
     *
     * @param value 范围数值，如 "1 - 10"
     */
    public void setRangeValue(String value) {
        // Persist first, then notifyChanged so the next bind shows the new range.
        persistString(value);
        notifyChanged();
    }

    /**
     * 刷新显示，下次绑定时按当前数值重绘
     */
    public void refresh() {
        // Only a rebind redraws the row, so this is how changed fields such as unit or notice
        // become visible.
        notifyChanged();
    }


    /**
     * 获取通知
     *
     * @return 通知
     */
    public String getNotice() {
        return notice;
    }

    /**
     * 设置通知
     *
     * @param notice 通知
     */
    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * 设置单位
     *
     * @param unit 单位
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * 设置最小范围的描述
     *
     * @param minLabel 描述
     */
    public void setMinLabel(String minLabel) {
        this.minLabel = minLabel;
    }

    /**
     * 设置最大范围的描述
     *
     * @param maxLabel 描述
     */
    public void setMaxLabel(String maxLabel) {
        this.maxLabel = maxLabel;
    }


    public final void updateValueText() {
        String minValue = getMinValue();
        String maxValue = getMaxValue();
        // The view's original text colours are cached in its own tag the first time, so a real
        // value can restore them after the grey placeholder colour was applied.
        Object defaultColors = valueView.getTag(R.id.value);
        if (!(defaultColors instanceof ColorStateList)) {
            defaultColors = valueView.getTextColors();
            valueView.setTag(R.id.value, defaultColors);
        }

        // The placeholder appears only when both ends are empty; with one end set the text is, for
        // example, "5 - ".
        if (minValue.isEmpty() && maxValue.isEmpty()) {
            valueView.setText("点击设置范围");
            valueView.setTextColor(0xFF999999);
        } else {
            String displayText = minValue + " - " + maxValue;
            // For example, "1-10" with unit kg shows "1 - 10 kg"; a null or empty unit adds
            // nothing.
            if (this.unit != null && !this.unit.isEmpty()) {
                StringBuilder sb = new StringBuilder(displayText);
                sb.append(" ").append(this.unit);
                displayText = sb.toString();
            }
            valueView.setText(displayText);
            valueView.setTextColor((ColorStateList) defaultColors);
        }
    }
}
