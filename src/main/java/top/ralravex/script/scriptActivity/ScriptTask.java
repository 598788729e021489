/*
 * Runs one of several jobs chosen by kind, reading owner and payload as the types that branch
 * expects. Kind 0 posts a markdown message to the settings webhook and reports the outcome through
 * the activity's handler. Kind 1 evaluates a JavaScript file under Rhino, stores its statistics in
 * preferences and, when there is data, posts a kind-3 copy of itself to the main thread. Kind 2
 * edits the token preferences and shows a notice dialog. Any other kind shows statistic cards, and
 * like kind 2 it touches the UI, so it must run on the main thread.
 */
package top.ralravex.script.scriptActivity;

import http.HttpResponse;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dialog.AlertDialogBuilder;
import prefs.PreferenceStore;
import runner.ScriptRunner;
import tasks.LockToggleTask;
import ui.AlertDialogParams;
import ui.AppContextHolder;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.commonjs.module.ModuleScope;

import top.ralravex.script.func.AppPreferences;
import top.ralravex.script.func.HttpClient;
import top.ralravex.script.func.JsPaths;
import top.ralravex.script.func.ScriptRunState;
import top.ralravex.script.js.Init;
import top.ralravex.script.service.ConsoleCode;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.QueueService;

public final class ScriptTask implements Runnable {
    /**
     * Selects the branch in run: 0, 1 or 2, and any other value means the card display.
     */
    public final int kind;
    public final AppContextHolder owner;
    /**
     * Type depends on kind: a StringBuilder for 0, a script path for 1, a dialog message for 2,
     * and otherwise an ArrayList of maps.
     */
    public final Serializable payload;

    public ScriptTask(AppContextHolder owner, Serializable payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Serializable serializable = this.payload;
        AppContextHolder appContextHolder = this.owner;
        switch (this.kind) {
            case 0:
                StringBuilder text = (StringBuilder) serializable;
                int settingsStatus = SettingsActivity.status;
                SettingsActivity settingsActivity = (SettingsActivity) appContextHolder;
                settingsActivity.getClass();
                try {
                    // The text goes in unchanged as the markdown content, and the message mentions
                    // @all.
                    String message = "{\n" +
                            "    \"msgtype\": \"markdown\",\n" +
                            "    \"markdown\": {\n" +
                            "        \"content\": \"" + text + "\",\n" +
                            "\t\t\"mentioned_list\":[\"@all\"],\n" +
                            "\t\t\"mentioned_mobile_list\":[]\n" +
                            "    }\n" +
                            "}\n";
                    Object httpClient = HttpClient.instance;
                    HttpResponse response = HttpClient.post(settingsActivity.webhook.getUrl(), message);
                    try {
                        String responseText = response.body.string();
                        Type mapType = new TypeToken<Map<String, Object>>() {}.getType();
                        Map map = (Map) new Gson().fromJson(responseText, mapType);
                        Log.d("debug", map.toString());
                        // Gson reads the numeric errcode as a double
                        boolean success = map.get("errcode") != null && "0.0".equals(map.get("errcode").toString());
                        // The result is handed to the activity's handler as a kind-4
                        // LockToggleTask, so the UI update happens on the handler's thread and not
                        // here.
                        settingsActivity.handler.post(new LockToggleTask(settingsActivity, success, 4));
                        if (success) {
                            // Only a successful send updates lastSendTime.
                            settingsActivity.lastSendTime = System.currentTimeMillis();
                        }
                    } catch (Throwable t) {
                        // This closes the response when reading or parsing fails, and keeps any
                        // close error as a suppressed exception before rethrowing.
                        if (response != null) {
                            try {
                                response.close();
                            } catch (Throwable suppressed) {
                                t.addSuppressed(suppressed);
                            }
                        }
                        throw t;
                    }
                    response.close();
                } catch (Exception e) {
                    Log.d("error", "错误：" + e.getMessage());
                }
                return;
            case 1:
                int statisticsStatus = StatisticsActivity.status;
                final StatisticsActivity statisticsActivity = (StatisticsActivity) appContextHolder;
                statisticsActivity.getClass();
                String path = (String) serializable;
                Log.d("debug", "要执行的文件：" + path);
                Log.d("debug", "执行结果");
                ArrayList runState = ScriptRunState.entries;
                ScriptRunner scriptRunner = new ScriptRunner();
                String json = null;
                Init init = null;
                try {
                    Context context = Context.enter();
                    // Interpreted mode runs the script without compiling it to bytecode.
                    context.setInterpretedMode(true);
                    ScriptableObject standardObjects = context.initStandardObjects();
                    scriptRunner.scope = standardObjects;
                    init = new Init(standardObjects, statisticsActivity, context, scriptRunner);
                    // The script's parent directory becomes the module base URI, so the module
                    // scope resolves paths against the script's folder.
                    URI baseUri = JsPaths.toUri(new File(path).getParent());
                    Log.d("debug", "地址：" + baseUri);
                    URI scriptUri = JsPaths.toUri(path);
                    ModuleScope moduleScope = new ModuleScope(scriptRunner.scope, scriptUri, baseUri);
                    Reader inputStreamReader = new InputStreamReader(JsPaths.open(statisticsActivity, path));
                    try {
                        context.evaluateReader(moduleScope, inputStreamReader, path, 1, null);
                    } finally {
                        inputStreamReader.close();
                    }
                    Log.d("debug", "reader关闭");
                    // Statistics run only if the script defines a global ralravexStatistics. Without
                    // it, or without a dataList function, json stays null.
                    Scriptable scriptable = (Scriptable) moduleScope.get("ralravexStatistics", moduleScope);
                    Log.d("debug", scriptable != null ? "执行数据统计~" : "执行主任务");
                    if (scriptable != null) {
                        // Reading dataList here assumes ralravexStatistics is an object.
                        Object dataList = scriptable.get("dataList", scriptable);
                        Log.d("debug", dataList.toString() + ":dataList:" + scriptable);
                        if (dataList instanceof Function) {
                            // dataList is called with no arguments, with ralravexStatistics as
                            // this.
                            Object result = ((Function) dataList).call(context, scriptRunner.scope, scriptable, new Object[0]);
                            Log.d("debug", "执行结果：" + result);
                            // A dataList that returns something other than an array leaves json as
                            // an empty string.
                            json = "";
                            if (result instanceof NativeArray) {
                                json = NativeJSON.stringify(context, scriptRunner.scope, (NativeArray) result, null, null).toString();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any script error discards the result, and the message goes to the console
                    // queue tagged CONSOLE.
                    json = null;
                    QueueService.queueOffer(statisticsActivity, ConsoleCode.CONSOLE, "执行文件" + path + "报错：" + e.getMessage());
                } finally {
                    // The Rhino Context is tied to this thread, so it is exited in every case,
                    // after the scope is cleaned up and before Init is closed.
                    ScriptRunner.cleanup(scriptRunner.scope);
                    Context.exit();
                    if (init != null) {
                        init.close();
                    }
                }
                Type listType = new TypeToken<ArrayList<Map<String, Object>>>() {}.getType();
                // Gson gives null for both null and empty json, so statistics is non-null only
                // when the script returned an array. For example, [{"n":1}] yields one map in
                // which n is the Double 1.0.
                final ArrayList statistics = (ArrayList) new Gson().fromJson(json, listType);
                // The value is stored under the script's path even when json is null, together
                // with the time of this run.
                new AppPreferences(statisticsActivity).putString("statisticsData:" + path, json);
                new AppPreferences(statisticsActivity).putLong("statisticsData:time:" + path, System.currentTimeMillis());
                Log.d("debug", "数据：" + json);
                Log.d("debug", statistics != null ? "有数据" : "无数据");
                if (statistics != null) {
                    // The display is posted as a new task whose kind 3 reaches the default branch
                    // on the main thread.
                    new Handler(Looper.getMainLooper()).post(new ScriptTask(statisticsActivity, statistics, 3));
                    return;
                }
                return;
            case 2:
                SettingsActivity settingsActivity2 = (SettingsActivity) appContextHolder;
                FloatService floatService = settingsActivity2.floatService;
                if (floatService != null) {
                    // Passing true to stopRotationAnimator stops the floating service's animation
                    // before the notice shows, and this is skipped when the service is not bound.
                    floatService.stopRotationAnimator(true);
                }
                Object stores = AppPreferences.stores;
                String storeName = new AppPreferences(settingsActivity2.getApplicationContext(), 0).name;
                // The store is looked up by the preferences name, and requireNonNull throws if no
                // store is registered under it.
                PreferenceStore tokenStore = (PreferenceStore) AppPreferences.stores.get(storeName);
                Objects.requireNonNull(tokenStore);
                tokenStore.edit(new com.google.gson.internal.b_2("token", 10));
                PreferenceStore tokenTimeStore = (PreferenceStore) AppPreferences.stores.get(storeName);
                Objects.requireNonNull(tokenTimeStore);
                tokenTimeStore.edit(new com.google.gson.internal.b_2("token_time", 10));
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(settingsActivity2);
                AlertDialogParams alertDialogParams = alertDialogBuilder.params;
                alertDialogParams.message = (String) serializable;
                alertDialogParams.title = "温馨提示";
                // The single button has no listener, so it only closes the dialog.
                alertDialogBuilder.setPositiveButton("知道了", null);
                alertDialogBuilder.show();
                return;
            default:
                int cardsStatus = StatisticsActivity.status;
                ((StatisticsActivity) appContextHolder).showCards((ArrayList) serializable);
                return;
        }
    }
}
