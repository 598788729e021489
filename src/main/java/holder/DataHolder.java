package holder;

import androidx.preference.Preference;

import java.util.List;

/**
 * What AppHelper.buildPreference hands back for one form param: the preference, the class its value
 * is saved as (null for rows that store nothing), and, for a switch, its child preferences with
 * their value classes. ActionRunner 6 adds them to the screen and to the form fields.
 */
public final class DataHolder {
   public Preference pref;
   public Class<?> objectField;
   public List<Preference> subFields;
   public List<Class<?>> subTypes;

   public DataHolder(Preference pref, Class<?> objectField) {
      this.pref = pref;
      this.objectField = objectField;
   }

   /**
    * An empty holder whose fields the caller fills in; the switch builds its holder this way.
    */
   public DataHolder(int kind) {
   }
}
