package app.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import G3.b_2;
import M3.a_2;
import app.effect.B_2;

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
                Log.d("debug", "广播来了" + intent.getAction() + ":" + intent.getStringExtra("file"));
                if (Objects.equals(intent.getAction(), "download")) {
                    // 下载文件的路径
                    String fileName = intent.getStringExtra("file");
                    ScriptListAdapter that = (ScriptListAdapter) this.target;

                    // 没有文件路径
                    if (fileName == null || fileName.isEmpty()) {
                        that.handler.post(new StartupTask(context, 0));
                        return;
                    }

                    // 提示下载成功
                    Toast.makeText(context, "下载成功", Toast.LENGTH_LONG).show();
                    // 自动开始安装
                    ScriptUtils.installApkFromFile(context, new File(fileName));
                    // 安装后，注销监听
                    context.unregisterReceiver(that.eventReceiver);
                }
                break;
            case 1:
                String action = intent.getAction(); //获取广播的相关信息
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    int n = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    // 未接电源，使用电池
                    boolean onBattery = n <= 0;
                    Handler ha = (Handler) ((b_2) this.target).e;
                    ha.post(new a_2(this, onBattery, 1));
                }
                break;
            default:
                B_2 that = (B_2) this.target;
                that.h();
        }
    }
}
