/*
 * Exposes a Preferences DataStore to Rhino scripts as a blocking, typed key-value store for
 * strings, integers, doubles, booleans, JSON objects and string arrays. Each write builds a
 * changed copy of the current Preferences in a companion helper and passes it to updateDataAsync,
 * then blocks. A failed write is caught by comparing the result with the prefError sentinel by
 * identity. Each read takes the first emitted snapshot and falls back to a default when the key is
 * absent or reading fails. Only an instance from the script constructor that was not produced by
 * create may call create and mirrors plain-value writes, removals and clears into the default
 * SharedPreferences.
 */
package top.ralravex.script.js

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.rxjava3.RxDataStore
import androidx.preference.PreferenceManager
import io.reactivex.rxjava3.core.Single
import org.mozilla.javascript.Callable
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeJSON
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.Scriptable
import top.ralravex.script.func.KeyValueStore
import java.util.LinkedHashSet
import kotlin.properties.Delegates

open class Storage {

    /**
     * Script-facing form: it opens a database through KeyValueStore, keeps the Rhino context for
     * JSON conversion and leaves canCreateStorage true.
     */
    constructor(context: android.content.Context, context_js: org.mozilla.javascript.Context?) {
        this.context = context
        this.ctx = context_js
        this.dataStore = KeyValueStore(context).openDatabase(context, "")
    }

    /**
     * The important flag is never read. This form always opens kvs.importantDb and leaves ctx
     * null, so getObj returns an empty object for it. It also cannot create stores and does not
     * mirror writes.
     */
    constructor(context: android.content.Context, important: Boolean) {
        this.context = context
        val kvs = KeyValueStore(context)
        this.dataStore = kvs.openDatabase(context, kvs.importantDb)
        this.canCreateStorage = false
    }

    @Throws(Exception::class)
    fun create(db: String): Storage {
        if (!this.canCreateStorage) throw Exception("当前对象不支持使用此方法")
        // Asking for the default database returns this same object, which keeps its mirroring and
        // its ability to create.
        if (db == KeyValueStore.getDefaultDb()) return this
        val kvs = KeyValueStore(context!!)
        // The script constructor opens its own database first; the next line replaces it with the
        // requested one.
        val derived = Storage(context!!, ctx)
        derived.dataStore = kvs.openDatabase(context!!, db)
        // A derived store neither mirrors to SharedPreferences nor creates further stores.
        derived.canCreateStorage = false
        return derived
    }


    fun put(name: String, data: String): Boolean {
        val res = dataStore.updateDataAsync { prefs -> setString(name, data, prefs) }

        // onErrorReturnItem emits the prefError instance on failure. A successful update emits a
        // newly built Preferences, so the identity check tells the two apart. Mirroring happens
        // only after the DataStore write has succeeded.
        if (res.onErrorReturnItem(prefError).blockingGet() === prefError) return false
        if(this.canCreateStorage) sharedPrefs.edit().putString(name, data).apply()
        return true
    }

    fun getString(name: String): String {
        // A missing key makes readString return null, and the !! then throws inside map.
        // onErrorReturnItem turns that into an empty string. A value stored under another type
        // also reads as missing.
        return dataStore.data().firstOrError().map { prefs -> readString(name, prefs)!! }.onErrorReturnItem("").blockingGet()
    }

    fun get(name: String): String? {
        Log.d("debug", "获取内容：$name")
        // Reads the same string-typed key as getString, logging both the name and the result.
        val str = dataStore.data().firstOrError().map { prefs -> readValue(name, prefs)!! }.onErrorReturnItem("").blockingGet()
        Log.d("debug", "内容是：$str")
        return str
    }

    fun remove(name: String): Boolean {
        return try {
            // removeRecord deletes only the string-typed key for name. blockingGet rethrows an
            // update failure, and the catch turns it into false.
            dataStore.updateDataAsync { prefs -> removeKey(name, prefs) }.blockingGet()
            if(this.canCreateStorage) sharedPrefs.edit().remove(name).apply()
            true
        } catch (e: Exception) {
            Log.e("error", "删除storage错误：$name")
            false
        }
    }

    fun contains(name: String): Boolean {
        return try {
            // Looks for name under string, int, boolean and double keys. String-set entries
            // written by putArray are not among these.
            dataStore.data().firstOrError().map { prefs -> containsKey(name, prefs) }.onErrorReturnItem(false).blockingGet()
        } catch (e: Exception) {
            Log.d("debug", "检查contains时出错：" + e.message)
            false
        }
    }

    fun getInteger(name: String): Int {
        // A missing entry, or one stored under another type, reads as 0.
        return dataStore.data().firstOrError().map { prefs -> readInteger(name, prefs)!! }.onErrorReturnItem(0).blockingGet()
    }

    fun getDouble(name: String): Double {
        // A missing entry, or one stored under another type, reads as 0.0.
        return dataStore.data().firstOrError().map { prefs -> readDouble(name, prefs)!! }.onErrorReturnItem(0.0).blockingGet()
    }

    fun putInteger(name: String, data: Int): Boolean {
        val res = dataStore.updateDataAsync { prefs -> setInteger(name, data, prefs) }.onErrorReturnItem(prefError)
        if (res.blockingGet() === prefError) return false

        if(this.canCreateStorage) sharedPrefs.edit().putInt(name, data).apply()
        return true
    }
    fun putDouble(name: String, data: Double): Boolean {
        // SharedPreferences has no double type, so the mirror stores a Float. For example, 0.1 is
        // mirrored as the nearest float value, not exactly 0.1.
        val r = dataStore.updateDataAsync { Single.just(it.toMutablePreferences().apply { set(doublePreferencesKey(name), data) }) }.onErrorReturnItem(prefError)
        if (r.blockingGet() === prefError) return false
        if(this.canCreateStorage) sharedPrefs.edit().putFloat(name, data.toFloat()).apply()
        return true
    }

    fun putBoolean(name: String, data: Boolean): Boolean {
        val res = dataStore.updateDataAsync { prefs -> setBoolean(name, data, prefs) }
        if (res.onErrorReturnItem(prefError).blockingGet() === prefError) return false

        if(this.canCreateStorage) sharedPrefs.edit().putBoolean(name, data).apply()
        return true
    }

    fun getBoolean(name: String): Boolean {
        Log.d("debug", "获取布尔值：$name")
        return dataStore.data().firstOrError().map { prefs -> readBoolean(name, prefs)!! }.onErrorReturnItem(false).blockingGet()
    }

    fun putObj(name: String, data: NativeObject): Boolean {
        // Serialises with Rhino's JSON.stringify in the object's parent scope. The JSON is stored
        // under the string key, so getString and get return this text for the same name. It is not
        // mirrored.
        val json = NativeJSON.stringify(ctx, data.getParentScope(), data, null, null).toString()
        val r = dataStore.updateDataAsync { prefs -> putObjString(name, json, prefs) }.onErrorReturnItem(prefError)
        return r.blockingGet() !== prefError
    }

    fun getObj(name: String): Any? {
        // Without a Rhino context there is nothing to parse with, so a bare empty object is
        // returned.
        if (ctx == null) return NativeObject()
        // A missing key falls back to "{}", which parses to an empty object.
        val json = dataStore.data().firstOrError().map { prefs -> readObj(name, prefs)!! }.onErrorReturnItem("{}").blockingGet()
        Log.d("debug", "获取getObj：$json")
        // Each call parses in a fresh standard scope, and reviveObject passes every value through
        // unchanged.
        return NativeJSON.parse(ctx!!, ctx!!.initStandardObjects(), json,
            Callable { cx, scope, thisObj, args -> reviveObject(cx, scope, thisObj, args) })
    }

    fun getArray(name: String): Any? {
        // A missing key yields an empty set, which encodes to "[]".
        val array = dataStore.data().firstOrError().map { prefs -> readArray(name, prefs) }.onErrorReturnItem(linkedSetOf<String>()).blockingGet()
        // Gson encodes the set as a JSON array of strings, so the elements come back as JS
        // strings. For example, a stored [1, 2.5] returns ["1", "2.5"].
        return NativeJSON.parse(ctx!!, ctx!!.initStandardObjects(), Gson().toJson(array),
            Callable { cx, scope, thisObj, args -> reviveArray(cx, scope, thisObj, args) })
    }

    fun putArray(name: String, data: NativeArray): Boolean {
        val length = data.length
        var values = LinkedHashSet<String>()
        for (index in 0L until length) {
            var value = data.get(index)
            // Holes, null and undefined elements are skipped rather than stored.
            if (value == null || value === org.mozilla.javascript.Context.getUndefinedValue()) {
                continue
            }
            // Whole numbers are stored without a fractional part
            val str = when (value) {
                is Number -> {
                    val d = value.toDouble()
                    // For example, 3.0 becomes "3" while 2.5 stays "2.5". NaN fails the comparison
                    // and stays "NaN". Whole values beyond Long range, including Infinity,
                    // saturate under Kotlin's toLong.
                    if (d == kotlin.math.floor(d)) d.toLong().toString() else value.toString()
                }
                else -> value.toString()
            }
            // Because values go into a set, duplicates collapse: [1, 1.0, "1"] is stored as a
            // single "1".
            values.add(str)
        }
        // Array values are written only to the DataStore and are never mirrored.
        return dataStore.updateDataAsync { prefs -> setArray(name, values, prefs) }.onErrorReturnItem(prefError).blockingGet() !== prefError
    }

    fun clear(): Boolean {
        return try {
            dataStore.updateDataAsync { prefs -> clearAll(prefs) }.blockingGet()
            // This clears the whole default SharedPreferences file, not only the keys this class
            // mirrored.
            if(this.canCreateStorage) sharedPrefs.edit().clear().apply()
            true
        } catch (e: Exception) {
            Log.e("error", "clear storage错误")
            false
        }
    }

    companion object {

        private fun removeKey(name: String, prefs: Preferences): Single<Preferences> {
            return removeRecord(name, prefs)
        }

        internal fun putObjString(name: String, data: String, prefs: Preferences): Single<Preferences> {
            return writeRecord(prefs, stringPreferencesKey(name), data)
        }

        private fun readObj(name: String, prefs: Preferences): String? {
            return prefs.get(stringPreferencesKey(name))
        }

        internal fun setBoolean(name: String, data: Boolean, prefs: Preferences): Single<Preferences> {
            return writeRecord(prefs, booleanPreferencesKey(name), data)
        }

        private fun readBoolean(name: String, prefs: Preferences): Boolean? {
            return prefs.get(booleanPreferencesKey(name))
        }


        /**
         * Rhino calls a JSON.parse reviver with the key and the value. Returning args[1] keeps
         * each parsed value as it is, and with fewer than two arguments it returns null.
         */
        @JvmStatic
        fun reviveObject(context: org.mozilla.javascript.Context, scope: Scriptable?, thisObj: Scriptable?, args: Array<Any?>): Any? {
            return if (args.size > 1) args[1] else null
        }

        internal fun setArray(name: String, data: LinkedHashSet<String>, prefs: Preferences): Single<Preferences> {
            return writeRecord(prefs, stringSetPreferencesKey(name), data)
        }

        private fun readArray(name: String, prefs: Preferences): LinkedHashSet<String> {
            val arr = prefs.get(stringSetPreferencesKey(name))
            // Copies the stored set; an absent key yields an empty set rather than null.
            return arr?.let { LinkedHashSet(it) } ?: LinkedHashSet()
        }

        @JvmStatic
        fun reviveArray(context: org.mozilla.javascript.Context, scope: Scriptable?, thisObj: Scriptable?, args: Array<Any?>): Any? {
            return if (args.size > 1) args[1] else null
        }


        internal fun setString(name: String, data: String, prefs: Preferences): Single<Preferences> {
            return writeRecord(prefs, stringPreferencesKey(name), data)
        }

        private fun readString(name: String, prefs: Preferences): String? {
            return prefs.get(stringPreferencesKey(name))
        }

        private fun containsKey(name: String, prefs: Preferences): Boolean {
            return prefs.contains(stringPreferencesKey(name)) || prefs.contains(intPreferencesKey(name)) || prefs.contains(booleanPreferencesKey(name)) || prefs.contains(
                doublePreferencesKey(name)
            )
        }


        private fun readDouble(name: String, prefs: Preferences): Double? {
            return prefs.get(doublePreferencesKey(name))
        }

        @JvmStatic
        fun clearAll(prefs: Preferences): Single<Preferences> {
            // Returns a Preferences with no keys, which updateDataAsync persists as the entire
            // store.
            return prefs.toMutablePreferences().apply {
                clear()
            }.let{ Single.just(it)}
        }

        private fun readValue(name: String, prefs: Preferences): String? {
            // Same lookup as readString.
            return prefs.get(stringPreferencesKey(name))
        }

        internal fun setInteger(name: String, data: Int, prefs: Preferences): Single<Preferences> {
            return writeRecord(prefs, intPreferencesKey(name), data)
        }

        private fun readInteger(name: String, prefs: Preferences): Int? {
            return prefs.get(intPreferencesKey(name))
        }

        private fun removeRecord(name: String, record: Preferences): Single<Preferences> {
            return record.toMutablePreferences().apply {
                val key = stringPreferencesKey(name)
                remove(key)
            }
                    .let { Single.just(it) }
        }

        /**
         * Copies the snapshot into a mutable one, sets the key and wraps it in an
         * already-completed Single, which is the shape the updateDataAsync transform must return.
         * The snapshot passed in is left unmodified.
         */
        private fun <T : Any> writeRecord(record: Preferences, key: Preferences.Key<T>, value: T): Single<Preferences> {
            return record.toMutablePreferences().apply { set(key, value) }.let { Single.just(it) }
        }

    }

    // Sentinel returned when a datastore update fails
    protected var prefError: Preferences = emptyPreferences()

    /**
     * Both constructors set this. create and sharedPrefs dereference it with !!.
     */
    protected var context: android.content.Context? = null
    /**
     * Rhino context used for JSON conversion; it stays null for instances built by the second
     * constructor.
     */
    protected var ctx: org.mozilla.javascript.Context? = null
    /**
     * Delegates.notNull throws if this is read before it is assigned; each constructor assigns it.
     */
    protected var dataStore: RxDataStore<Preferences> by Delegates.notNull()
    /**
     * True only for a script-constructor instance not produced by create. It gates create and
     * SharedPreferences mirroring.
     */
    protected var canCreateStorage = true

    // Values of the default storage are mirrored into these SharedPreferences
    private val sharedPrefs get() = PreferenceManager.getDefaultSharedPreferences(this.context!!)

}
