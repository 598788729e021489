package top.ralravex.script.func

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey

// 为 typed key 明确指定 DataStore 类型（Long）
class LongPreferenceSetter(val name: String, val value: Long) : Function<Preferences, Single<Preferences>> {
    /**
     * prefs must be a Preferences. The value is set on a mutable copy, so prefs itself is not changed.
     */
    override fun apply(prefs: Preferences): Single<Preferences> {
        val record = prefs.toMutablePreferences()
        val longKey = longPreferencesKey(name)
        record[longKey] = value
        return Single.just(record)
    }
}
