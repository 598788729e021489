package summary;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import java.util.Set;

import top.ralravex.script.project.json.RalravexScriptJsonGroupMethodSettingPageParam;
import top.ralravex.script.ui.form.RalravexScriptCheckboxPreference;

/**
 * Summary of a multiple-choice row of the settings form (select, checkbox, checkboxGroup): the
 * labels of the chosen options in the order they are listed, joined by "，". A checkbox group keeps
 * the positions of its ticked boxes, the other rows the option values.
 */
public final class ParamSummaryProvider implements Preference.SummaryProvider<Preference> {
   public final RalravexScriptJsonGroupMethodSettingPageParam param;
   public final int kind;

   public ParamSummaryProvider(RalravexScriptJsonGroupMethodSettingPageParam param, int kind) {
      this.param = param;
      this.kind = kind;
   }

   @Override
   public CharSequence provideSummary(Preference preference) {
      Set<String> chosen;
      CharSequence[] labels;
      CharSequence[] values = null;
      if (preference instanceof MultiSelectListPreference) {
         MultiSelectListPreference list = (MultiSelectListPreference) preference;
         chosen = list.getValues();
         labels = list.getEntries();
         values = list.getEntryValues();
      } else {
         RalravexScriptCheckboxPreference group = (RalravexScriptCheckboxPreference) preference;
         chosen = group.getSetEntryValues();
         labels = group.getEntries();
      }
      StringBuilder summary = new StringBuilder();
      for (int i = 0; i < labels.length; i++) {
         String value = values == null ? String.valueOf(i) : values[i].toString();
         if (chosen.contains(value)) {
            if (summary.length() > 0) {
               summary.append("，");
            }
            summary.append(labels[i]);
         }
      }
      return summary.toString();
   }
}
