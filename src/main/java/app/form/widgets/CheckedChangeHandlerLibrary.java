// Library branch of app.form.widgets.CheckedChangeHandler, moved aside unchanged:
// the Chip's internal checked-change forwarding (reads the private Chip listener).
// Nothing in the app builds a CheckedChangeHandler with a kind other than 0. This file stays out
// of the build (<app.excluded> in pom.xml).
package app.form.widgets;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

final class CheckedChangeHandlerLibrary {
  public int kind;
  public Object target;
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    switch (kind) {
    default:
      Chip chip = (Chip)target;
      CompoundButton.OnCheckedChangeListener listener = chip.i;
      if (listener != null) {
        listener.onCheckedChanged(compoundButton, isChecked);
      }
    break;
    }
  }
}
