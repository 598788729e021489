/*
 * Copies each accepted preference value onto the given seek bar.
 */
package ui.settings;

import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

public final class SeekBarValueListener implements Preference.OnPreferenceChangeListener {
   public final SeekBarPreference seekBar;
   public final int type;

   public SeekBarValueListener(SeekBarPreference seekBar, int type) {
      this.type = type;
      this.seekBar = seekBar;
   }

   @Override
   public final boolean onPreferenceChange(Preference preference, Object newValue) {
      switch(this.type) {
      case 0:
      default:
         // newValue must be an Integer: any other type throws ClassCastException, and null throws
         // when unboxed. Every type code takes this branch.
         int intValue = (Integer) newValue;
         this.seekBar.setValue(intValue);
      }
      return true;
   }
}
