/*
 * Listens for preference changes and, on each change, gives the preference a summary provider
 * built from its page parameter.
 */
package ui.settings;

import androidx.preference.Preference;

import top.ralravex.script.project.json.RalravexScriptJsonGroupMethodSettingPageParam;

import app.pool.ObjectPool;

import summary.ParamSummaryProvider;

public final class PageParamSummaryHolder implements Preference.OnPreferenceChangeListener {
   public final RalravexScriptJsonGroupMethodSettingPageParam param;
   public final int type;

   public PageParamSummaryHolder(ObjectPool pool, RalravexScriptJsonGroupMethodSettingPageParam param, int type) {
      this.type = type;
      this.param = param;
   }

   @Override
   public final boolean onPreferenceChange(Preference preference, Object newValue) {
      // Every type code, not only 0, installs a fresh ParamSummaryProvider built from the
      // parameter and 10, replacing any earlier one. Returning true lets the new value be saved.
      switch(this.type) {
      case 0:
      default:
         preference.setSummaryProvider(new ParamSummaryProvider(this.param, 10));
      }
      return true;
   }
}
