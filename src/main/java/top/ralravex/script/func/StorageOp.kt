package top.ralravex.script.func

import Q4.e_2
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import top.ralravex.script.js.Storage

/**
 * kind 0 writes straight into a mutable copy of the given Preferences, 1 goes to
 * Storage.putObjString, and every other value goes to Storage.setString.
 */
class StorageOp(val key: String, val value: String, val kind: Int) : e_2<Any, Any> {
    override fun apply(f: Any): Any {
        return when (kind) {
            0 -> { // 修改配置
                // f must be a Preferences, or the cast throws ClassCastException. The original
                // object is left unchanged.
                val record = (f as Preferences).toMutablePreferences()
                val stringKey = stringPreferencesKey(key)
                record[stringKey] = value
                N4.f_2.b(record)
            }
            1 -> {
                Storage.putObjString(key, value, f as Preferences)
            }
            else -> {
                Storage.setString(key, value, f as Preferences)
            }
        }

    }
}
