package seeksummary;

import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

/**
 * Summary of a slider row of the settings form: its current value, e.g. "35".
 */
public final class SeekSummary implements Preference.SummaryProvider<SeekBarPreference> {
   public final int kind;

   public SeekSummary(int kind) {
      this.kind = kind;
   }

   @Override
   public CharSequence provideSummary(SeekBarPreference preference) {
      return String.valueOf(preference.getValue());
   }
}
