package top.ralravex.script.func;

import app.ui.ActionTrigger;
import database.DatabaseHandle;
import ui.dispatch.TypedDispatcher;
import hooks.FunctionMapper;
import mapping.MappedChain;
import app.dispatch.TaskDispatcher;
import pipeline.ChainTask;
import query.QueryChain;
import results.ResultMapper;
import ui.settings.PreferenceItem;
import tasks.TaskRunner;
import terminal.ResultTask;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

/**
 * Handles are cached per file name in a static map, so every store opened on the same name shares
 * one handle. Each operation looks up the handle for dbName and throws NullPointerException if
 * none was opened.
 */
public final class KeyValueStore {
    public static final HashMap<String, DatabaseHandle> instances = new HashMap<>();
    public final String dbName;

    public final EmptyMap fallback = new EmptyMap();

    public KeyValueStore(Context context) {
        this.dbName = "ralravexScript";
        // The empty name resolves to "ralravexScript" in openDatabase, which matches dbName. Without
        // that, every lookup would fail.
        openDatabase(context, "");
    }

    public KeyValueStore(Context context, String str) {
        String str2;
        // An empty suffix gives "ralravexScript:important", the same name getImportantDb returns.
        if (str.isEmpty()) {
            str2 = "important";
        } else {
            str2 = str;
        }
        String val = "ralravexScript" + ":" + str2;
        this.dbName = val;

        openDatabase(context, val);
    }

    public final synchronized DatabaseHandle openDatabase(Context context, String str) {
        // An empty name maps to the default file, so the default constructor's dbName finds its
        // handle.
        String fileName = str.isEmpty() ? "ralravexScript" : str;
        // The handle is built only once per name. Later calls reuse it and ignore their context.
        if (instances.get(fileName) == null) {
            instances.put(fileName, new PreferenceItem(context, 4, fileName).build());
        }
        return instances.get(fileName);
    }

    public void putString(String key, String value) {
        Log.d("debug", "put:string:string:" + key + ":" + value);
        ((DatabaseHandle) Objects.requireNonNull(
                instances.get(dbName)
        )).execute(new StorageOp(key, value, 0)).orDefault(fallback).get();
    }

    public void putObject(Object value, String key) {
        Log.d("debug", "put-:" + value);
        ((DatabaseHandle) Objects.requireNonNull(
                instances.get(dbName)
        )).execute(new TaskDispatcher(7, key, value)).orDefault(fallback).get();
    }

    public void putStringSet(String str, Set<String> set) {
        Log.d("debug", "put-:" + set);
        ((DatabaseHandle) Objects.requireNonNull(
                instances.get(dbName))
        ).execute(new TaskDispatcher(8, str, set)).orDefault(fallback).get();
    }

    public void putLong(String key, long value) {
        ((DatabaseHandle) Objects.requireNonNull(
                instances.get(dbName)
        )).execute(new LongPreferenceSetter(key, value)).orDefault(fallback).get();
    }

    public void remove(int i, String key) {
        ((DatabaseHandle) Objects.requireNonNull(
                instances.get(dbName)
        )).execute(new ActionTrigger(key, i)).orDefault(fallback).get();
    }

    /**
     * True only when the result is not the very fallback instance, since this compares by
     * identity.
     */
    public Boolean containsKey(String key, boolean value) {
        return ((DatabaseHandle) Objects.requireNonNull(
                instances.get(dbName)
        )).execute(new BooleanStorageOp(0, key, value)).orDefault(fallback).get() != fallback;
    }

    public String getStringSafe(String key) {
        QueryChain queryChain = Objects.requireNonNull(
                instances.get(dbName))
                .getSession().query();
        com.google.gson.internal.b_2 valueOp = new com.google.gson.internal.b_2(key, 7);
        // A missing value comes back as "" rather than the fallback.
        return (String) TaskRunner.submit(
                new MappedChain(queryChain, valueOp, 0)
        ).orDefault("").get();
    }

    public Boolean getBoolean(String key) {
        return (Boolean) ((DatabaseHandle) Objects.requireNonNull(
                instances.get(dbName))
        ).getSession().query().transform(
                new com.google.gson.internal.b_2(key, 9)
        ).orDefault(Boolean.FALSE).get();
    }

    public Long getLong(String key) {
        return (Long) ((DatabaseHandle) Objects.requireNonNull(
                instances.get(dbName)
        )).getSession().query().transform(
                new com.google.gson.internal.b_2(key, 10)
        ).orDefault(0L).get();
    }

    public String getString(String key) {
        Log.d("debug", "获取内容：" + key);

        QueryChain queryChain = Objects.requireNonNull(
                instances.get(dbName))
                .getSession().query();
        com.google.gson.internal.b_2 valueOp = new com.google.gson.internal.b_2(key, 8);
        QueryChain mapped = TaskRunner.submit(new MappedChain(queryChain, valueOp, 0));

        // Each stage may be replaced by the globally registered hook
        ChainTask dispatched = new ChainTask(1, mapped, new TypedDispatcher(12));
        FunctionMapper hook = TaskRunner.chainHook;
        if (hook != null) {
            dispatched = (ChainTask) TaskRunner.applyHook(hook, dispatched);
        }
        ChainTask resultTask = new ChainTask(0, dispatched, new ResultMapper());
        // The hook is read again here, so each stage gets whatever hook is registered at that
        // moment.
        FunctionMapper resultHook = TaskRunner.chainHook;
        if (resultHook != null) {
            resultTask = (ChainTask) TaskRunner.applyHook(resultHook, resultTask);
        }

        // No default is applied here, unlike getStringSafe.
        String result = (String) TaskRunner.submit(new ResultTask(resultTask, 1)).get();
        Log.d("debug", "内容是：" + result);
        return result;
    }

    /**
     * Must stay equal to the name the second constructor builds from an empty suffix.
     */
    public String getImportantDb() {
        return "ralravexScript" + ":important";
    }

    public static String getDefaultDb() {
        return "ralravexScript";
    }
}
