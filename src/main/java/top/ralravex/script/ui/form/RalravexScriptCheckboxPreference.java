/*
 * Shows a multi-choice list as a wrapping row of checkboxes, one per entry label, and keeps the
 * chosen items as a persisted string set rather than the single string a list preference normally
 * stores. On each bind the title is set, the old boxes are cleared, and new boxes are built from
 * getEntries(). Each box is tagged with its position and starts checked when the persisted set
 * holds that position as a decimal string. setEntryValues writes the set it is given, and
 * getEntryValues reads the stored set back, falling back to the values set on the parent when
 * nothing is stored.
 */
package top.ralravex.script.ui.form;

import app.form.widgets.CheckedChangeHandler;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import top.ralravex.script.R;

public class RalravexScriptCheckboxPreference extends ListPreference {
    public MaterialTextView titleView;

    public RalravexScriptCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_script_form_checkbox);
    }

    @Override
    public final void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        titleView = (MaterialTextView) holder.findViewById(R.id.checkbox_title);
        CharSequence title = getTitle();
        Log.d("debug", Arrays.toString(getEntryValues()));
        Log.d("debug", Arrays.toString(getEntries()));
        if (title != null)
            titleView.setText(title);

        // Boxes are rebuilt on every bind, so the old ones must be removed first or a recycled row
        // would show them twice.
        FlexboxLayout flexboxLayout = (FlexboxLayout) holder.findViewById(R.id.checkboxes);
        if (flexboxLayout != null)
            flexboxLayout.removeAllViews();

        // values comes from the overridden getEntryValues, so it is the stored selection; with
        // labels {A, B, C} and stored {"0", "2"}, boxes A and C start checked.
        CharSequence[] values = getEntryValues();
        CharSequence[] labels = getEntries();
        int index = 0;
        for (CharSequence label : labels) {
            MaterialCheckBox checkBox = new MaterialCheckBox(this.getContext(), null);
            checkBox.setText(label);
            // The tag is the position, which is the form the stored set uses.
            checkBox.setTag(index);
            // 根据值是否已存在数组中进行预选
            for (CharSequence val : values) {
                if (val.toString().equals(String.valueOf(index)))
                    checkBox.setChecked(true);
            }
            index++;
            // The listener is attached after setChecked, so the preselection is not reported to
            // CheckedChangeHandler.
            checkBox.setOnCheckedChangeListener(new CheckedChangeHandler(this, 0));
            flexboxLayout.addView(checkBox);
        }
    }

    /**
     * Builds a raw HashSet of each element's toString; null gives an empty set, and equal strings
     * collapse into one entry.
     */
    public static HashSet toStringSet(CharSequence[] values) {
        HashSet set = new HashSet();
        if (values == null) return set;
        for (CharSequence s : values) {
            set.add(s.toString());
        }
        return set;
    }

    @Override
    public CharSequence[] getEntryValues() {
        CharSequence[] values = super.getEntryValues();
        Set created = getPersistedStringSet(toStringSet(values));
        // The order is whatever the stored set yields, not the order in which the values were set.
        CharSequence[] newvalues = (CharSequence[]) created.toArray(new CharSequence[0]);
        return newvalues;
    }

    public Set<String> getSetEntryValues() {
        return toStringSet(getEntryValues());
    }


    @Override
    public void setEntryValues(@Nullable CharSequence[] entryValues) {
        // Persisting first makes the given values replace any selection saved before.
        persistStringSet(toStringSet(entryValues));
        super.setEntryValues(entryValues);
    }

    @Override
    public final String getPersistedString(String s) {
        return "";
    }

    public void setColumnCount(int count) {
    }
}
