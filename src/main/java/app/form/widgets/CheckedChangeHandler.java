package app.form.widgets;

import android.util.Log;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.Objects;

import top.ralravex.script.ui.form.RalravexScriptCheckboxPreference;

import u0.o_2;

/**
 * Kind 0 treats the target as a checkbox preference. Any other kind treats it as a Chip and
 * forwards the event to its listener, if one is set.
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
      o_2 changeListener = host.getOnPreferenceChangeListener();
      // Throws if the preference has no change listener.
      Objects.requireNonNull(changeListener);
      changeListener.c(host, "");
      break;
    default:
      Chip chip = (Chip)target;
      CompoundButton.OnCheckedChangeListener listener = chip.i;
      if (listener != null) {
        listener.onCheckedChanged(compoundButton, isChecked);
      }
    break;
    }
  }
  public CheckedChangeHandler(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }
}
