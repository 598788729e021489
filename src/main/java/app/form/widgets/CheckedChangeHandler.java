package app.form.widgets;

import android.util.Log;
import android.widget.CompoundButton;

import androidx.preference.Preference;

import java.util.ArrayList;
import java.util.Objects;

import top.ralravex.script.ui.form.RalravexScriptCheckboxPreference;

/**
 * Kind 0 treats the target as a checkbox preference. The other kind (a Chip forwarding the event to
 * its own listener) is a library piece nothing builds; it is kept aside, unchanged, in
 * CheckedChangeHandlerLibrary.java, out of the build.
 */
public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
  public final int kind;
  public final Object target;
  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    switch (kind) {
    case 0:
      RalravexScriptCheckboxPreference host = (RalravexScriptCheckboxPreference)target;
      Log.d("debug", ":" + isChecked + ":" + compoundButton.getTag());
      // Rebuilds the entry values without the toggled tag, then appends it only when checked, so
      // the tag appears at most once.
      ArrayList list = new ArrayList();
      CharSequence[] entryValues = host.getEntryValues();
      for (CharSequence entryValue : entryValues) {
        if (!entryValue.toString().equals(String.valueOf(compoundButton.getTag()))) {
          list.add(entryValue);
        }
      }
      if (isChecked) {
        list.add(String.valueOf(compoundButton.getTag()));
      }
      host.setEntryValues((CharSequence[])list.toArray(new CharSequence[0]));
      Preference.OnPreferenceChangeListener changeListener = host.getOnPreferenceChangeListener();
      // Throws if the preference has no change listener.
      Objects.requireNonNull(changeListener);
      changeListener.onPreferenceChange(host, "");
      break;
    }
  }
  public CheckedChangeHandler(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }
}
