/*
 * Reacts to a compound button toggle in one of two ways, chosen by mode. Mode 0 treats the
 * checkbox preference's entry values as the set of selected items, keyed by the button's tag. Any
 * other mode forwards the event to the listener held by a Chip, if one is set.
 */
package app.ui.listener;

import android.util.Log;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import top.ralravex.script.ui.form.RalravexScriptCheckboxPreference;

import preference.PreferenceChangeListener;

/**
 * CompoundButton 状态变更监听器
 * 概念：
 * 封装了复选框（CheckBox）或开关（Switch）等组件的状态改变逻辑。
 * 根据传入的 'mode' 值，执行不同的状态更新操作。
 */
public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final Object target;

    public CheckedChangeHandler(Object target, int mode){
        this.mode = mode;
        this.target = target;
    }


    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (mode){
            case 0:
                RalravexScriptCheckboxPreference checkboxPreference = (RalravexScriptCheckboxPreference) this.target;
                Log.d("debug", ":" + isChecked + ":" + compoundButton.getTag());
                List<CharSequence> values = new ArrayList<>();
                // Drops every entry equal to the tag's string and re-adds it only when checked, so
                // a checked tag appears once and moves to the end: with [a, b], checking a gives
                // [b, a] and unchecking it gives [b].
                for (CharSequence item : checkboxPreference.getEntryValues())  {
                    if (!item.toString().equals(String.valueOf(compoundButton.getTag()))){
                        values.add(item);
                    }
                }
                if (isChecked){
                    values.add(String.valueOf(compoundButton.getTag()));
                }
                checkboxPreference.setEntryValues(values.toArray(new CharSequence[0]));
                PreferenceChangeListener onPreferenceChangeListener = checkboxPreference.getOnPreferenceChangeListener();
                // The preference must have a change listener or requireNonNull throws; the
                // listener is told of the change with an empty value, not the new list.
                Objects.requireNonNull(onPreferenceChangeListener).onChange(checkboxPreference, "");
                break;
            default:
                Chip chip = (Chip) this.target;
                CompoundButton.OnCheckedChangeListener listener = chip.i;
                if (listener != null) {
                    listener.onCheckedChanged(compoundButton, isChecked);
                }
        }
    }
}
