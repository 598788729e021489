package top.ralravex.script.func

import Q4.e_2
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey

// 为 typed key 明确指定 DataStore 类型（Long）
class LongPreferenceSetter(val name: String, val value: Long) : e_2<Any, Any> {
    /**
     * f must be a Preferences. The value is set on a mutable copy, so f itself is not changed.
     */
    override fun apply(f: Any): Any {
        val record = (f as Preferences).toMutablePreferences()
        val longKey = longPreferencesKey(name)
        record[longKey] = value
        return N4.f_2.b(record)
    }
}
