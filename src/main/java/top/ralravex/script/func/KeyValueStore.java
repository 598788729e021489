/*
 * Wraps named Preferences DataStores in blocking get and put calls. Each store is built once per
 * file name and cached in a static map shared by every instance, and each instance finds its store
 * by dbName on every call, so openDatabase must have run for that name first, as both constructors
 * ensure. Writes block on updateDataAsync and turn failures into the fallback marker; reads block
 * on the first snapshot of data().
 */
package top.ralravex.script.func;

import app.ui.ActionTrigger;
import app.dispatch.TaskDispatcher;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;
import androidx.datastore.preferences.rxjava3.RxPreferenceDataStoreBuilder;
import androidx.datastore.rxjava3.RxDataStore;

import io.reactivex.rxjava3.core.Single;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

public final class KeyValueStore {
    /**
     * Keyed by file name; within this class, entries are added only in openDatabase, under a lock
     * on this map.
     */
    public static final HashMap<String, RxDataStore<Preferences>> instances = new HashMap<>();
    public final String dbName;

    /**
     * Returned by onErrorReturnItem in place of a failed write; containsKey compares against it by
     * identity.
     */
    public final EmptyMap fallback = new EmptyMap();

    public KeyValueStore(Context context) {
        this.dbName = "ralravexScript";
        // The empty name resolves to "ralravexScript" in openDatabase, which matches dbName. Without
        // that, every lookup would fail.
        openDatabase(context, "");
    }

    /**
     * For example, suffix "cache" gives dbName "ralravexScript:cache"; a null suffix throws at
     * isEmpty.
     */
    public KeyValueStore(Context context, String suffix) {
        String name;
        // An empty suffix gives "ralravexScript:important", the same name getImportantDb returns.
        if (suffix.isEmpty()) {
            name = "important";
        } else {
            name = suffix;
        }
        String val = "ralravexScript" + ":" + name;
        this.dbName = val;

        openDatabase(context, val);
    }

    public final synchronized RxDataStore<Preferences> openDatabase(Context context, String name) {
        String fileName = name.isEmpty() ? "ralravexScript" : name;
        synchronized (instances) {
            // A store is built only on the first request for a name, so later calls and other
            // instances reuse the same RxDataStore for that file.
            if (instances.get(fileName) == null) {
                instances.put(fileName, new RxPreferenceDataStoreBuilder(context, fileName).build());
            }
            return instances.get(fileName);
        }
    }

    /**
     * Blocks the calling thread until the write finishes; a failed write is swallowed and the
     * method still returns normally.
     */
    public void putString(String key, String value) {
        Log.d("debug", "put:string:string:" + key + ":" + value);
        (Objects.requireNonNull(
                instances.get(dbName)
        )).updateDataAsync(new StorageOp(key, value, 0)).onErrorReturnItem(fallback).blockingGet();
    }

    public void putObject(Object value, String key) {
        Log.d("debug", "put-:" + value);
        (Objects.requireNonNull(
                instances.get(dbName)
        )).updateDataAsync(new TaskDispatcher(7, key, value)).onErrorReturnItem(fallback).blockingGet();
    }

    public void putStringSet(String key, Set<String> set) {
        Log.d("debug", "put-:" + set);
        (Objects.requireNonNull(
                instances.get(dbName))
        ).updateDataAsync(new TaskDispatcher(8, key, set)).onErrorReturnItem(fallback).blockingGet();
    }

    public void putLong(String key, long value) {
        (Objects.requireNonNull(
                instances.get(dbName)
        )).updateDataAsync(new LongPreferenceSetter(key, value)).onErrorReturnItem(fallback).blockingGet();
    }

    public void remove(int value, String key) {
        (Objects.requireNonNull(
                instances.get(dbName)
        )).updateDataAsync(new ActionTrigger(key, value)).onErrorReturnItem(fallback).blockingGet();
    }

    /**
     * Drops the value stored under key, whatever its type.
     */
    public void remove(String key) {
        (Objects.requireNonNull(
                instances.get(dbName)
        )).updateDataAsync(prefs -> {
            MutablePreferences mutable = prefs.toMutablePreferences();
            mutable.remove(PreferencesKeys.stringKey(key));
            return Single.just(mutable);
        }).onErrorReturnItem(fallback).blockingGet();
    }

    /**
     * Returns true when the BooleanStorageOp update finishes without error and false when it
     * fails, since only a failure yields the fallback instance; the result reflects only whether
     * the update succeeded.
     */
    public Boolean containsKey(String key, boolean value) {
        return (Objects.requireNonNull(
                instances.get(dbName)
        )).updateDataAsync(new BooleanStorageOp(0, key, value)).onErrorReturnItem(fallback).blockingGet() != fallback;
    }

    /**
     * A missing key makes the mapper return null, which RxJava's map turns into an error, so
     * onErrorReturnItem yields "" for both missing keys and read failures.
     */
    public String getStringSafe(String key) {
        return Objects.requireNonNull(
                instances.get(dbName))
                .data().firstOrError()
                .map(prefs -> prefs.get(PreferencesKeys.stringKey(key)))
                .onErrorReturnItem("").blockingGet();
    }

    /**
     * Like getStringSafe, a missing key or a read error falls back, here to FALSE; getLong does
     * the same with 0L.
     */
    public Boolean getBoolean(String key) {
        return Objects.requireNonNull(
                instances.get(dbName)
        ).data().firstOrError().map(
                prefs -> prefs.get(PreferencesKeys.booleanKey(key))
        ).onErrorReturnItem(Boolean.FALSE).blockingGet();
    }

    public Long getLong(String key) {
        return Objects.requireNonNull(
                instances.get(dbName)
        ).data().firstOrError().map(
                prefs -> prefs.get(PreferencesKeys.longKey(key))
        ).onErrorReturnItem(0L).blockingGet();
    }

    public String getString(String key) {
        Log.d("debug", "获取内容：" + key);

        // A missing key reads as "".
        Single<String> mapped = Objects.requireNonNull(
                instances.get(dbName))
                .data().firstOrError()
                .map(prefs -> {
                    String value = prefs.get(PreferencesKeys.stringKey(key));
                    return value != null ? value : "";
                });

        // With no onErrorReturnItem here, a read failure is rethrown from blockingGet instead of
        // becoming a default.
        String result = mapped.blockingGet();
        Log.d("debug", "内容是：" + result);
        return result;
    }

    public String getImportantDb() {
        return "ralravexScript" + ":important";
    }

    /**
     * This is the name openDatabase uses for an empty string, so it names the store that the
     * one-argument constructor opens.
     */
    public static String getDefaultDb() {
        return "ralravexScript";
    }
}
