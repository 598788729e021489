/*
 * Keeps the app alive as a foreground service and hands each start request to one registered
 * callback. The static title and content feed both the notification channel and the notification
 * built in onCreate, and every onStartCommand runs the current RegisterFunc if one is set. Because
 * these fields are static and read in onCreate, setContent only affects the notification when it
 * is called before the service is created.
 */
package top.ralravex.script.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ServiceCompat;

import top.ralravex.script.R;

public class RalravexScriptServerService extends Service {
    private static final String CHANNEL_ID = "RalravexScriptServerService";
    private static String title = "前台服务", content = "持续运行";
    /**
     * Single slot shared by all instances; registering a new callback replaces the previous one.
     */
    private static RegisterFunc listener = null;

    public static void registerListener(RegisterFunc l) {
        listener = l;
    }

    /**
     * Clears the listener only while it is still l, so another script's stays.
     */
    public static void unregisterListener(RegisterFunc l) {
        if (listener == l) listener = null;
    }

    public RalravexScriptServerService() {
    }

    private Notification getNotification() {
        // 获取前台 Notification
        return new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(title)            // 通知标题
                .setContentText(content)  // 通知内容
                .setSmallIcon(R.drawable.res_24dp)         // 小图标（必须传入）
                .build();
    }

    private void createNotificationChannel() {
        // 创建通知渠道（Channel），Android 8.0 及以上强制要求
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,                            // 渠道 ID
                title,                       // 渠道名称（用户可见）
                NotificationManager.IMPORTANCE_DEFAULT // 重要性级别
        );

        // 获取系统通知管理器
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(channel);          // 注册通知渠道
        }
    }

    public static void setContent(String newTitle, String newContent) {
        title = newTitle;
        content = newContent;
    }

    /**
     * Binding is unsupported, so any bind attempt gets this exception.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // 此服务不支持绑定
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // === 以下代码将 Service 设置为前台服务 ===

        createNotificationChannel();

        // 判断 Android 版本，决定使用哪种方式启动前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q the foreground service type is passed, here taken from the manifest
            // entry; 2 is the notification ID used in both branches.
            ServiceCompat.startForeground(this, 2, getNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
        } else {
            startForeground(2, getNotification());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //服务启动时执行
        Log.d("debug", "执行DeekeScriptServerService startCommand");
        // Runs on the main thread for every start request, including repeated startService calls,
        // so a long callback blocks the main thread.
        if (listener != null) listener.run();
        // Leaves the restart policy to Service's default return value.
        return super.onStartCommand(intent, flags, startId);
    }

    public interface RegisterFunc {
        void run();
    }
}
