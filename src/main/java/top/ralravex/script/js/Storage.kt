package top.ralravex.script.js

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import datastore.StorageStore
import keys.KeyFactory
import org.mozilla.javascript.Callable
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeJSON
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.Scriptable
import preferences.PreferenceKey
import preferences.StorageRecord
import reactive.PrefsResult
import settings.PrefsHolder
import top.ralravex.script.func.KeyValueStore
import java.util.LinkedHashSet
import kotlin.properties.Delegates

open class Storage {

    constructor(context: android.content.Context, context_js: org.mozilla.javascript.Context?) {
        this.context = context
        this.ctx = context_js
        this.dataStore = KeyValueStore(context).openDatabase(context, "")
    }

    constructor(context: android.content.Context, important: Boolean) {
        this.context = context
        val kvs = KeyValueStore(context)
        this.dataStore = kvs.openDatabase(context, kvs.importantDb)
    }

    @Throws(Exception::class)
    fun create(db: String): Storage {
        if (!this.canCreateStorage) throw Exception("当前对象不支持使用此方法")
        // Asking for the default database returns this same instance, which keeps mirroring to
        // SharedPreferences.
        if (db == KeyValueStore.getDefaultDb()) return this
        val kvs = KeyValueStore(context!!)
        val sRet = Storage(context!!, ctx)
        sRet.dataStore = kvs.openDatabase(context!!, db)
        // Derived instances neither mirror values into SharedPreferences nor may call create
        // again, which throws for them.
        sRet.canCreateStorage = false
        return sRet
    }


    fun put(name: String, data: String): Boolean {
        val res = dataStore.execute { prefs -> setString(name, data, prefs) }

        // The mirror is written only after the datastore update succeeds, and only on an instance
        // that still may create storages.
        if (res.orElse(prefError).value() === prefError) return false
        if(this.canCreateStorage) sharedPrefs.edit().putString(name, data).apply()
        return true
    }

    fun getString(name: String): String {
        // A missing key yields an empty string, never null.
        val stringRet = dataStore.data().first().map { prefs -> readString(name, prefs) }.orElse("").value()
        return stringRet
    }

    fun get(name: String): String? {
        Log.d("debug", "获取内容：$name")
        val str = dataStore.data().first().map { prefs -> readValue(name, prefs) }.orElse("").value()
        Log.d("debug", "内容是：$str")
        return str
    }

    fun remove(name: String): Boolean {
        return try {
            // An exception skips the mirror update and returns false, so both stores change only
            // together on success.
            dataStore.execute { prefs -> removeKey(name, prefs) }.value()
            if(this.canCreateStorage) sharedPrefs.edit().remove(name).apply()
            true
        } catch (e: Exception) {
            Log.e("error", "删除storage错误：$name")
            false
        }
    }

    fun contains(name: String): Boolean {
        return try {
            dataStore.data().first().map { prefs -> containsKey(name, prefs) }.orElse(false).value()
        } catch (e: Exception) {
            Log.d("debug", "检查contains时出错：" + e.message)
            false
        }
    }

    fun getInteger(name: String): Int {
        // A missing key reads as 0; getDouble and getBoolean likewise fall back to 0.0 and false.
        return dataStore.data().first().map { prefs -> readInteger(name, prefs) }.orElse(0).value()
    }

    fun getDouble(name: String): Double {
        return dataStore.data().first().map { prefs -> readDouble(name, prefs) }.orElse(0.0).value()
    }

    fun putInteger(name: String, data: Int): Boolean {
        val res = dataStore.execute { prefs -> setInteger(name, data, prefs) }.orElse(prefError)
        if (res.value() === prefError) return false

        if(this.canCreateStorage) sharedPrefs.edit().putInt(name, data).apply()
        return true
    }
    fun putDouble(name: String, data: Double): Boolean {
        // SharedPreferences has no double type, so the mirror holds a Float and loses precision
        // beyond about seven significant digits.
        val r = dataStore.execute { PrefsResult.of(it.toMutablePreferences().apply { put(PreferenceKey<Double>(name), data) }) }.orElse(prefError)
        if(this.canCreateStorage) sharedPrefs.edit().putFloat(name, data.toFloat()).apply()
        return r.value() !== prefError
    }

    fun putBoolean(name: String, data: Boolean): Boolean {
        val res = dataStore.execute { prefs -> setBoolean(name, data, prefs) }
        if (res.orElse(prefError).value() === prefError) return false

        if(this.canCreateStorage) sharedPrefs.edit().putBoolean(name, data).apply()
        return true
    }

    fun getBoolean(name: String): Boolean {
        Log.d("debug", "获取布尔值：$name")
        return dataStore.data().first().map { prefs -> readBoolean(name, prefs) }.orElse(false).value()
    }

    fun putObj(name: String, data: NativeObject): Boolean {
        val String = NativeJSON.stringify(ctx, data.getParentScope(), data, null, null).toString()
        val r = dataStore.execute { prefs -> putObjString(name, String, prefs) }.orElse(prefError)
        return r.value() !== prefError
    }

    fun getObj(name: String): Any? {
        // With no script context, nothing can be parsed, so an empty object is returned instead.
        if (ctx == null) return NativeObject()
        // A missing key falls back to "{}", which parses to an empty object.
        val obj = dataStore.data().first().map { prefs -> readObj(name, prefs) }.orElse("{}").value()
        Log.d("debug", "获取getObj：$obj")
        return NativeJSON.parse(ctx!!, ctx!!.initStandardObjects(), obj,
            Callable { cx, scope, thisObj, args -> reviveObject(cx, scope, thisObj, args) })
    }

    fun getArray(name: String): Any? {
        // The values come back as a JSON array of strings, so stored numbers read back as strings,
        // e.g. "3" rather than 3.
        val array = dataStore.data().first().map { prefs -> readArray(name, prefs) }.orElse(linkedSetOf<String>()).value()
        return NativeJSON.parse(ctx!!, ctx!!.initStandardObjects(), Gson().toJson(array),
            Callable { cx, scope, thisObj, args -> reviveArray(cx, scope, thisObj, args) })
    }

    fun putArray(name: String, data: NativeArray): Boolean {
        val Obj = data.length
        // A set drops repeats and LinkedHashSet keeps first-seen order: [1, 2.5, 1] is stored as
        // "1", "2.5".
        var setEnd = LinkedHashSet<String>()
        for (number in 0L until Obj) {
            var value = data.get(number)
            // Null and undefined elements, including holes in sparse arrays, are skipped rather
            // than stored.
            if (value == null || value === org.mozilla.javascript.Context.getUndefinedValue()) {
                continue
            }
            // Whole numbers are stored without a fractional part
            val str = when (value) {
                is Number -> {
                    val d = value.toDouble()
                    // 3.0 equals its floor and becomes "3"; 2.5 does not and stays "2.5".
                    if (d == kotlin.math.floor(d)) d.toLong().toString() else value.toString()
                }
                else -> value.toString()
            }
            setEnd.add(str)
        }
        return dataStore.execute { prefs -> setArray(name, setEnd, prefs) }.orElse(prefError).value() !== prefError
    }

    fun clear(): Boolean {
        return try {
            dataStore.execute { prefs -> clearAll(prefs) }.value()
            if(this.canCreateStorage) sharedPrefs.edit().clear().apply()
            true
        } catch (e: Exception) {
            Log.e("error", "clear storage错误")
            false
        }
    }

    companion object {

        private fun removeKey(name: String, argv: StorageRecord): PrefsResult {
            return removeRecord(name, argv)
        }

        private fun putObjString(name: String, data: String, argv: StorageRecord): PrefsResult {
            return writeRecord(argv, KeyFactory.stringKey(name), data)
        }

        private fun readObj(name: String, argv: StorageRecord): String? {
            return argv.get(KeyFactory.stringKey(name))
        }

        private fun setBoolean(name: String, data: Boolean, argv: StorageRecord): PrefsResult {
            return writeRecord(argv, KeyFactory.booleanKey(name), data)
        }

        private fun readBoolean(name: String, argv: StorageRecord): Boolean? {
            return argv.get(KeyFactory.booleanKey(name))
        }


        private fun reviveObject(context: org.mozilla.javascript.Context, scope: Scriptable?, thisObj: Scriptable?, args: Array<Any?>): Any? {
            // The reviver returns the parsed value unchanged, so parsing behaves as with no
            // reviver.
            return if (args.size > 1) args[1] else null
        }

        private fun setArray(name: String, data: LinkedHashSet<String>, argv: StorageRecord): PrefsResult {
            return writeRecord(argv, PreferenceKey<Set<String>>(name), data)
        }

        private fun readArray(name: String, argv: StorageRecord): LinkedHashSet<String> {
            val arr = argv.get(PreferenceKey<Set<String>>(name))
            // The stored set is copied so callers get their own mutable LinkedHashSet; a missing
            // key gives an empty one.
            return arr?.let { LinkedHashSet(it) } ?: LinkedHashSet()
        }

        private fun reviveArray(context: org.mozilla.javascript.Context, scope: Scriptable?, thisObj: Scriptable?, args: Array<Any?>): Any? {
            return if (args.size > 1) args[1] else null
        }


        private fun setString(name: String, data: String, argv: StorageRecord): PrefsResult {
            return writeRecord(argv, KeyFactory.stringKey(name), data)
        }

        private fun readString(name: String, argv: StorageRecord): String? {
            return argv.get(KeyFactory.stringKey(name))
        }

        private fun containsKey(name: String, argv: StorageRecord): Boolean {
            // A name counts as present if any of these typed keys holds it, since each put method
            // uses its own key type.
            return argv.contains(KeyFactory.stringKey(name)) || argv.contains(KeyFactory.intKey(name)) || argv.contains(KeyFactory.booleanKey(name)) || argv.contains(
                PreferenceKey<Any>(name)
            )
        }


        private fun readDouble(name: String, argv: StorageRecord): Double? {
            return argv.get(PreferenceKey<Double>(name))
        }

        private fun clearAll(argv: StorageRecord): PrefsResult {
            return argv.toMutablePreferences().apply {
                // The copy must be mutable before its contents can be cleared.
                ensureMutable()
                contents.clear()
            }.let{ PrefsResult.of(it)}
        }

        private fun readValue(name: String, argv: StorageRecord): String? {
            return argv.get(KeyFactory.stringKey(name))
        }

        private fun setInteger(name: String, data: Int, argv: StorageRecord): PrefsResult {
            return writeRecord(argv, KeyFactory.intKey(name), data)
        }

        private fun readInteger(name: String, argv: StorageRecord): Int? {
            return argv.get(KeyFactory.intKey(name))
        }

        private fun removeRecord(name: String, record: StorageRecord): PrefsResult {
            return record.toMutablePreferences().apply {
                // Only the entry under the string key for this name is dropped.
                val key = KeyFactory.stringKey(name)
                ensureMutable()
                contents.remove(key)
            }
                    .let { PrefsResult.of(it) }
        }

        private fun <T : Any> writeRecord(record: StorageRecord, key: PreferenceKey<T>, value: T): PrefsResult {
            // The record is copied to a mutable form and the new value is set on the copy, which
            // is what gets returned.
            return record.toMutablePreferences().apply { put(key, value) }.let { PrefsResult.of(it) }
        }

    }

    // Sentinel returned when a datastore update fails
    protected var prefError: StorageRecord = object : StorageRecord() {
        override fun <T : Any> get(key: PreferenceKey<T>): T? = null
        override fun <T : Any> contains(key: PreferenceKey<T>): Boolean = false
        override fun asMap() = hashMapOf<PreferenceKey<*>, Any>()
    }

    protected var context: android.content.Context? = null
    protected var ctx: org.mozilla.javascript.Context? = null
    protected var dataStore: StorageStore by Delegates.notNull()
    protected var canCreateStorage = true

    // Values of the default storage are mirrored into these SharedPreferences
    private val sharedPrefs get() = PrefsHolder.forContext(this.context!!).preferences as SharedPreferences

}
