/*
 * Runs one of several jobs chosen by taskType, each reading context and payload as different
 * classes. Type 0 posts a markdown message as JSON to the URL from the settings fragment and
 * reports the result through the settings activity's main handler. Type 1 runs a statistics script
 * with Rhino, caches its JSON output with a timestamp, and posts a type 3 task to the main thread.
 * Type 3 and any other unmatched type render the cards. Type 2 removes stored tokens and shows a
 * notice dialog.
 */
package top.ralravex.script.scriptActivity;

import okhttp3.Response;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.effect.BaseActivity;

import engine.Script2;

import tasks.ReportResultAction;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.commonjs.module.ModuleScope;

import top.ralravex.script.func.HttpRequestsKt;
import top.ralravex.script.func.KeyValueStore;
import top.ralravex.script.func.ScriptFiles;
import top.ralravex.script.func.ScriptThreads;
import top.ralravex.script.js.Init;
import top.ralravex.script.service.ConsoleCode;
import top.ralravex.script.service.QueueService;

/**
 * 按类型执行的任务：消息提交、统计脚本执行、退出登录提示、统计卡片渲染
 */
public final class TaskRunnable implements Runnable {

    /**
     * taskType picks the branch in run and fixes what context and payload must be; a mismatch
     * fails with ClassCastException at that branch's casts.
     */
    public final int taskType;

    public final BaseActivity context;

    /**
     * payload is a StringBuilder for type 0, the script path String for type 1, the dialog text
     * for type 2, and a list of card maps for any other type.
     */
    public final Serializable payload;

    public TaskRunnable(BaseActivity context, Serializable payload, int taskType) {
        this.taskType = taskType;
        this.context = context;
        this.payload = payload;
    }

    /**
     * 执行任务
     */
    @Override
    public final void run() {

        Serializable payload = this.payload;
        BaseActivity context = this.context;

        // Although default is written before case 2, Java still sends 2 to its own case; any other
        // value, such as 3, reaches default.
        switch (taskType) {

            case 0:
                StringBuilder message = (StringBuilder) payload;
                int index = SettingsActivity.DEFAULT_INDEX;
                SettingsActivity activity = (SettingsActivity) context;
                try {
                    // Posts a markdown message that mentions everyone to the URL from the settings
                    // fragment. Gson writes the body, so line breaks and quotes in the message
                    // stay valid JSON.
                    Map<String, Object> markdown = new HashMap<>();
                    markdown.put("content", message.toString());
                    markdown.put("mentioned_list", new String[]{"@all"});
                    markdown.put("mentioned_mobile_list", new String[0]);
                    Map<String, Object> body = new HashMap<>();
                    body.put("msgtype", "markdown");
                    body.put("markdown", markdown);
                    Response response = HttpRequestsKt.postJson( activity.settingsFragment.getUrl(), new Gson().toJson(body) );

                    try {
                        Type listType = new TypeToken<Map<String, Object>>() {}.getType();
                        // The response body is read once as a whole string before parsing.
                        String responseData = response.body().string();
                        // 使用 Gson 解析 json 字符串
                        Gson gson = new Gson();
                        // 转换为Map类型
                        Map<String, Object> notification = gson.fromJson(responseData, listType);

                        Log.d("debug", notification.toString());
                        boolean isSuccess = false;
                        // Gson reads JSON numbers into Object as Double, so errcode 0 becomes 0.0
                        // and prints as "0.0". Any other code, such as 93000 (printed "93000.0"),
                        // or a missing errcode leaves isSuccess false.
                        if( notification.get("errcode") != null ) {
                            Object errCode = notification.get("errcode");
                            Objects.requireNonNull(errCode);
                            if ( "0.0".equals(errCode.toString() ) ) {
                                // 通知成功
                                isSuccess = true;
                            }
                        }

                        // Success or failure goes to ReportResultAction with code 4, posted to the
                        // activity's mainHandler instead of running on this thread.
                        Runnable r = new ReportResultAction( activity, isSuccess ,4);
                        activity.mainHandler.post( r );

                        if( isSuccess ){
                            // lastReportTime is only updated when the message was accepted.
                            activity.lastReportTime = System.currentTimeMillis();
                        }

                    } catch (Throwable error) {
                        // On failure the response is closed before the error is rethrown. A close
                        // error is attached as suppressed, so the first error is kept. On the
                        // normal path the response is closed after this block.
                        if (response != null) {
                            try {
                                response.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                        }

                        throw error;
                    }
                    response.close();


                } catch (Exception e) {
                    // Exceptions from building, sending or parsing are only logged, and no result
                    // is posted in that case.
                    Log.d("error", "错误：" + e.getMessage());
                }

                return;
            case 1:
                index = StatisticsActivity.DEFAULT_INDEX;
                StatisticsActivity activity1 = (StatisticsActivity) context;
                String file = (String) payload;
                try {
                    Log.d("debug", "要执行的文件：" + file);
                    Log.d("debug", "执行结果");

                    String data = null;

                    ArrayList threads = ScriptThreads.rootScripts;
                    Script2 scriptHost = new Script2();
                    Context cx = null;
                    Init init = null;
                    try {
                        // 在当前线程上下文中
                        cx = Context.enter();
                        // 使用解释模式执行
                        cx.setInterpretedMode(true);
                        // 初始化上下文标准对象
                        ScriptableObject scope = cx.initStandardObjects();
                        // 保存作用域
                        scriptHost.scope = scope;
                        // Init receives the scope, activity, context and host, and is closed in
                        // the finally block after the context exits.
                        init = new Init(scope, activity1, cx, scriptHost);


                        // The script URI and its parent directory URI become the module id and
                        // base URI of the ModuleScope that the script is evaluated in.
                        URI parentUri = ScriptFiles.toScriptUri( new File(file).getParent() );
                        Log.d("debug", "地址：" + parentUri);

                        URI uri = ScriptFiles.toScriptUri(file.toString());
                        ModuleScope moduleScope = new ModuleScope(scriptHost.scope, uri, parentUri);

                        InputStream scriptStream = ScriptFiles.openScriptStream(activity1, file);
                        Reader reader = new InputStreamReader(scriptStream);
                        try {
                            // The file path is used as the source name, with line numbering
                            // starting at 1, so script errors name this file.
                            cx.evaluateReader(moduleScope, reader, file, 1, null);
                        } finally {
                            // The reader is closed even when evaluation throws.
                            reader.close();
                        }
                        Log.d("debug", "reader关闭");

                        // The script must define a global ralravexStatistics object whose dataList
                        // function returns an array. Otherwise data stays null or becomes "".
                        Scriptable exports = (Scriptable) moduleScope.get( "ralravexStatistics", moduleScope );
                        Log.d("debug", exports != null ? "执行数据统计~" : "执行主任务");
                        if( exports != null ){
                            Object value = exports.get("dataList", exports);
                            Log.d("debug",  value.toString()  + ":dataList:" + exports);

                            if (value instanceof Function) {
                                Function fn = (Function) value;
                                // dataList is called with no arguments and with the exports object
                                // as this.
                                Object result = fn.call( cx, scriptHost.scope, exports, new Object[0] );

                                Log.d("debug", "执行结果：" + result);

                                if( result instanceof  NativeArray ){
                                    NativeArray array = (NativeArray) result;
                                    // The returned array is turned into JSON text, which Gson
                                    // parses below and which is also cached. A non-array result
                                    // gives "", which Gson later turns into null.
                                    data = NativeJSON.stringify(cx, scriptHost.scope, array, null, null).toString();
                                } else {
                                    data = "";
                                }
                            }
                        }

                    }catch (Exception e){
                        // Script errors are sent to the console queue instead of failing the task,
                        // which leaves data as it was.
                        QueueService.queueOffer( activity1, ConsoleCode.CONSOLE, "执行文件" + file + "报错：" + e.getMessage() );
                    } finally {
                        // 释放上下文
                        Script2.release( scriptHost.scope );
                        // 销毁上下文
                        Context.exit();
                        // Cleanup runs whether or not the script threw; init is closed only if it
                        // was created before the failure.
                        if( init != null ){
                            init.close();
                        }

                    }



                    // 使用 Gson 解析 json 字符串
                    Gson gson = new Gson();
                    // 转换为Map类型
                    Type listType = new StatisticsDataTypeToken(activity1).getType();
                    // Gson returns null for null or empty input, so dataList is null whenever no
                    // array was produced.
                    ArrayList<Map<String, Object>> dataList = gson.fromJson( data, listType );

                    // 存储最新的数据
                    new KeyValueStore(activity1).putString("statisticsData:" + file, data);
                    // The data and timestamp are written whatever data holds, so for the next 20
                    // seconds loadStatistics reuses this result, even an empty one.
                    new KeyValueStore(activity1).putLong("statisticsData:time:" + file, System.currentTimeMillis());

                    Log.d("debug", "数据：" + data);
                    Log.d("debug", dataList != null ? "有数据" : "无数据");
                    if( dataList != null ){
                        Looper mainLooper = Looper.getMainLooper();
                        // Android views may only be touched on the main thread, so rendering is
                        // posted there as a type 3 task carrying the parsed list.
                        new Handler(mainLooper).post(new TaskRunnable( activity1, dataList, 3 ) );
                    }

                } catch (Exception e) {
                    // run cannot declare checked exceptions, so sneakyThrow rethrows the original
                    // exception unchanged; the throw keyword only satisfies the compiler.
                    throw TaskRunnable.<RuntimeException>sneakyThrow(e);
                }
                return;
            default:
                index = StatisticsActivity.DEFAULT_INDEX;
                StatisticsActivity statisticsActivity = (StatisticsActivity) context;
                ArrayList<Map<String, Object>> dataLists = (ArrayList<Map<String, Object>>) payload;

                statisticsActivity.renderCards( dataLists );
                return;
            case 2:
                activity = (SettingsActivity) context;


                // floatService may be absent; when present, its rotation animation is stopped
                // first.
                if(activity.floatService != null){
                    activity.floatService.stopRotationAnimator( true );
                }

                // 删除登录数据
                android.content.Context applicationContext = activity.getApplicationContext();
                KeyValueStore tokenStore = new KeyValueStore( applicationContext, "" );
                // Both the token and its time are removed, so no stored login remains afterwards.
                tokenStore.remove( "token" );
                tokenStore.remove( "token_time" );

                // 显示提示窗口
                AlertDialog.Builder builder = new AlertDialog.Builder( activity, 0 );
                // The payload string is the dialog text, and the positive button has no listener,
                // so it only closes the dialog.
                builder.setMessage( (String) payload );
                builder.setTitle( "温馨提示" );
                builder.setPositiveButton("知道了", null);
                builder.show();

                break;
        }

    }

    /**
     * 不经包装地重新抛出异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original Throwable is thrown
        // as is, checked or not, without being wrapped.
        throw (T) thrown;
    }
}
