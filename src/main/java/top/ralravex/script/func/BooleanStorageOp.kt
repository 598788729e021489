package top.ralravex.script.func

import Q4.e_2
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import top.ralravex.script.js.Storage

/**
 * kind 0 writes into a mutable copy of the Preferences. Every other kind goes through
 * Storage.setBoolean.
 */
class BooleanStorageOp(val kind: Int, val key: String, val value: Boolean) : e_2<Any, Any> {
    override fun apply(f: Any): Any {
        return when (kind) {
            0 -> {
                // f must be a Preferences, or the cast throws ClassCastException.
                val record = (f as Preferences).toMutablePreferences()
                val boolKey = booleanPreferencesKey(key)
                record[boolKey] = value
                N4.f_2.b(record)
            }
            else -> {
                Storage.setBoolean(key, value, f as Preferences)
            }
        }
    }
}
