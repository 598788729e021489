package helpers;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

/**
 * Summary of a switch row of the settings form: 开启 when it is on, 关闭 when it is off, the same
 * words as the switch's own on/off texts.
 */
public final class ServiceHelper implements Preference.SummaryProvider<SwitchPreference> {
   public final int kind;

   public ServiceHelper(int kind) {
      this.kind = kind;
   }

   @Override
   public CharSequence provideSummary(SwitchPreference preference) {
      return preference.isChecked() ? "开启" : "关闭";
   }
}
