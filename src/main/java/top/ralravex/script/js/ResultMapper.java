package top.ralravex.script.js;

import androidx.datastore.preferences.core.Preferences;
import io.reactivex.rxjava3.functions.Function;

public final class ResultMapper implements Function<Object, Object> {
 
 /**
  * Each record must be a Preferences, else ClassCastException; the result is whatever Storage.clearAll
  * returns.
  */
 @Override
  public final Object apply(Object record) {
       Preferences stored = (Preferences) record;
       return Storage.clearAll(stored);
   }
}
