/*
 * Broadcast receiver whose behavior is picked by kind, and only kind 0 acts. For a download action
 * it reads the file extra, installs that APK and unregisters the owning ScriptListAdapter's
 * receiver from LocalBroadcastManager. If the path is missing, it instead posts StartupTask kind 0
 * on the adapter's handler.
 */
package app.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.Objects;

import top.ralravex.script.func.ScriptUtils;

/**
 * 事件监听器
 */
public final class EventReceiver extends BroadcastReceiver {
    public final Object target;
    public final int kind;

    public EventReceiver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                // Logs before the action check, so every broadcast delivered to kind 0 is logged,
                // whatever its action.
                Log.d("debug", "广播来了" + intent.getAction() + ":" + intent.getStringExtra("file"));
                if (Objects.equals(intent.getAction(), "download")) {
                    // 下载文件的路径
                    String fileName = intent.getStringExtra("file");
                    ScriptListAdapter that = (ScriptListAdapter) this.target;

                    // 没有文件路径
                    if (fileName == null || fileName.isEmpty()) {
                        // The receiver is not unregistered on this path, so a later download
                        // broadcast is still handled.
                        that.handler.post(new StartupTask(context, 0));
                        return;
                    }

                    // 提示下载成功
                    Toast.makeText(context, "下载成功", Toast.LENGTH_LONG).show();
                    // 自动开始安装
                    ScriptUtils.installApkFromFile(context, new File(fileName));
                    // 安装后，注销监听（注册在 LocalBroadcastManager 上）
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(that.eventReceiver);
                }
                break;
        }
    }
}
