/*
 * Launches the app's main screen after boot: onReceive logs each broadcast and, only for the
 * boot-completed action, posts a SwitchRunnable to the main looper 3000 ms later, while
 * startMainScreen lets other code launch the screen directly.
 */
package top.ralravex.script.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import top.ralravex.script.MainActivity;
import top.ralravex.script.ScriptActivity;
import top.ralravex.script.func.ScriptFiles;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "BootReceiver";

    public static void startMainScreen(Context context) {
        showMainScreen(context);
    }

    private static void showMainScreen(Context context) {
        try {
            // 判断当前包名
            Intent intent;

            // MainActivity opens when ScriptFiles reports the official package, ScriptActivity
            // otherwise.
            if (ScriptFiles.isOfficialPackage()) {
                // 官方包名
                intent = new Intent(context, MainActivity.class);
            } else {
                // 非官方包名
                intent = new Intent(context, ScriptActivity.class);
            }

            // Starting an activity from a non-activity context such as a receiver's throws without
            // this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Brings an existing instance forward by clearing the activities above it instead of
            // stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            context.startActivity(intent);
            Log.d(TAG, "主界面已启动");
        } catch (Exception e) {
            // Failures are only logged, so callers never see the exception.
            Log.e(TAG, "启动主界面失败", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.d(TAG, "收到广播: " + action);
        Log.d(TAG, "intent = " + intent);
        Log.d(TAG, "component = " + intent.getComponent());
        Log.d(TAG, "package = " + intent.getPackage());
        // Captures a fresh throwable only to log the call path into onReceive.
        Log.d(TAG, "stack =\n" + Log.getStackTraceString(new Throwable()));

        // Only the boot broadcast schedules the launch; every other intent is only logged.
        ComponentName component = intent.getComponent();

        // 设备启动完成事件
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Log.d(TAG, "设备启动完成，准备打开主界面");

            // 延迟3秒后打开主界面
            new Handler(Looper.getMainLooper()).postDelayed(
                    new SwitchRunnable(context, 1),
                    3000
            );
        }
    }
}
