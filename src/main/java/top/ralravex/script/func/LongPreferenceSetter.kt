package top.ralravex.script.func

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey

// 为 typed key 明确指定 DataStore 类型（Long）
class LongPreferenceSetter(val name: String, val value: Long) : Function<Preferences, Single<Preferences>> {
    /**
     * f must be a Preferences. The value is set on a mutable copy, so f itself is not changed.
     */
    override fun apply(f: Preferences): Single<Preferences> {
        val record = (f as Preferences).toMutablePreferences()
        val longKey = longPreferencesKey(name)
        record[longKey] = value
        return Single.just(record)
    }
}
