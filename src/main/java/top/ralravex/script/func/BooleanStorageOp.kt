/*
 * Acts as an RxJava function that sets one boolean preference and emits the result: kind 0 writes
 * value under key into a mutable copy of the given Preferences, and any other kind hands the work
 * to Storage.setBoolean.
 */
package top.ralravex.script.func

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import top.ralravex.script.js.Storage

class BooleanStorageOp(val kind: Int, val key: String, val value: Boolean) : Function<Preferences, Single<Preferences>> {
    override fun apply(prefs: Preferences): Single<Preferences> {
        return when (kind) {
            0 -> {
                val record = prefs.toMutablePreferences()
                val boolKey = booleanPreferencesKey(key)
                record[boolKey] = value
                Single.just(record)
            }
            else -> {
                Storage.setBoolean(key, value, prefs)
            }
        }
    }
}
