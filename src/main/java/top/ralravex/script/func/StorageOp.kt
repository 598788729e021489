/*
 * Acts as an RxJava function that writes one string preference chosen by kind: 0 sets it on a
 * mutable copy of the Preferences, 1 goes through Storage.putObjString, and any other value goes
 * through Storage.setString.
 */
package top.ralravex.script.func

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import top.ralravex.script.js.Storage

class StorageOp(val key: String, val value: String, val kind: Int) : Function<Preferences, Single<Preferences>> {
    override fun apply(prefs: Preferences): Single<Preferences> {
        return when (kind) {
            0 -> { // 修改配置
                // The original object is left unchanged.
                val record = prefs.toMutablePreferences()
                val stringKey = stringPreferencesKey(key)
                record[stringKey] = value
                // Single.just emits the copy at once, matching the Single type the Storage
                // branches return.
                Single.just(record)
            }
            1 -> {
                Storage.putObjString(key, value, prefs)
            }
            else -> {
                Storage.setString(key, value, prefs)
            }
        }

    }
}
