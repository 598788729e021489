package app.ui

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/**
 * The DataStore edit of KeyValueStore.remove(int, key): a copy of the preferences with value stored
 * as an int under the key named by target (a String, or the cast throws ClassCastException).
 */
class ActionTrigger(private val target: Any, private val value: Int) : Function<Preferences, Single<Preferences>> {

    override fun apply(instance: Preferences): Single<Preferences> {
        val mutablePrefs = instance.toMutablePreferences()
        val keyRef = intPreferencesKey(target as String)
        mutablePrefs[keyRef] = value
        return Single.just(mutablePrefs)
    }
}
