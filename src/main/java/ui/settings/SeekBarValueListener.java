package ui.settings;

import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

import java.io.Serializable;

import prefs.AccountInfo;

public final class SeekBarValueListener implements AccountInfo {
   public final SeekBarPreference seekBar;
   public final int type;

   public SeekBarValueListener(SeekBarPreference seekBar, int i) {
      this.type = i;
      this.seekBar = seekBar;
   }

   @Override
   public final void onValueChanged(Preference preference, Serializable serializable) {
      switch(this.type) {
      case 0:
      default:
         // The new value must be an Integer. Another type throws ClassCastException, and null
         // throws NullPointerException on unboxing.
         int intValue = (Integer) serializable;
         this.seekBar.setValue(intValue);
      }
   }
}
