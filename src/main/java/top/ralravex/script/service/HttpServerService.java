/*
 * Runs an HTTP server on port 8080 inside an Android foreground service and keeps it alive while
 * an ongoing notification shows the device's local address. onCreate does the setup in a fixed
 * order: it registers a receiver for an app-specific stop action, reads the local IP, creates the
 * notification channel, goes foreground, and then starts the server. The notification's stop
 * button fires a broadcast to that receiver, which calls stopSelf. onDestroy then unregisters the
 * receiver and stops the server.
 */
package top.ralravex.script.service;

import top.ralravex.script.R;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import android.content.pm.ServiceInfo;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import java.io.IOException;

import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.service.http.MyHttpService;

/**
 * @describe: http服务
 */
public class HttpServerService extends Service {
    /**
     * Also used as the log tag for receiver messages.
     */
    private static final String CHANNEL_ID = "HttpServerService";
    /**
     * Appended to the package name so the stop action is unique to this app, for example
     * "com.example" plus this suffix.
     */
    private static final String ACTION_SUFFIX = ".service.STOP_HTTP_SERVER_SERVICE";
    private static final int NOTIFICATION_ID = 1;

    private final int port = 8080;
    /**
     * Stays empty until onCreate fills it. The notification text reads it only once, when the
     * notification is built.
     */
    private String ip = "";
    /**
     * http服务对象
     */
    private MyHttpService httpServer;
    private BroadcastReceiver stopServiceReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so clients can only use the service by starting it.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerStopServiceReceiver();
        ip = ScriptUtils.getLocalIp();
        // The channel must exist before the service is promoted to foreground, or the
        // notification has no channel to post to. Started by startForegroundService, the service
        // goes foreground even when the server below fails to start.
        createNotificationChannel();
        // 启动为前台服务并设置通知内容
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ServiceCompat.startForeground(this, NOTIFICATION_ID, getNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
        } else {
            startForeground(NOTIFICATION_ID, getNotification());
        }
        try {
            httpServer = new MyHttpService(port, getApplicationContext());
            httpServer.start();
            Log.d("debug", "Http服务开启了，地址是：" + ip + ":" + port);
        } catch (IOException ioe) {
            // On failure the service stays started. httpServer may still hold the constructed
            // object, and onDestroy stops it.
            Log.e("debug", "Http服务开启失败，原因是： " + ioe.getMessage());
        }
    }

    private void createNotificationChannel() {
        // IMPORTANCE_LOW posts the notification without sound.
        android.app.NotificationChannel serviceChannel = new android.app.NotificationChannel(
                CHANNEL_ID,
                "节点查看器",
                android.app.NotificationManager.IMPORTANCE_LOW
        );

        serviceChannel.setShowBadge(true);
        serviceChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);

        android.app.NotificationManager manager = getSystemService(android.app.NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(serviceChannel);
        }
    }

    private String getStopServiceAction() {
        return getPackageName() + ACTION_SUFFIX;
    }

    private android.app.Notification getNotification() {
        // 创建停止按钮的Intent
        android.content.Intent stopIntent = new android.content.Intent(getStopServiceAction());
        // Restricting the intent to this package lets it reach the receiver, which is registered
        // as not exported on Android 13 and later.
        stopIntent.setPackage(getPackageName());

        // 根据Android版本使用不同的标志
        android.app.PendingIntent stopPendingIntent;
        // Android 12 and later require a mutability flag. The intent is never filled in
        // afterwards, so immutable is enough. Because the request code 1001 is fixed and
        // FLAG_UPDATE_CURRENT is set, every rebuild reuses the same PendingIntent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            stopPendingIntent = android.app.PendingIntent.getBroadcast(this, 1001, stopIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
        } else {
            stopPendingIntent = android.app.PendingIntent.getBroadcast(this, 1001, stopIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // 创建停止按钮
        NotificationCompat.Action stopAction = new NotificationCompat.Action(
                android.R.drawable.ic_menu_close_clear_cancel,
                "停止服务",
                stopPendingIntent
        );

        // 构建通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle("节点查看器");
        builder.setContentText("http://" + ip + ":" + port);
        builder.setSmallIcon(R.drawable.logo);
        // -1 is the low priority level, which matches the channel importance on devices that
        // ignore channels.
        builder.setPriority(-1);
        builder.setCategory("service");
        // The user cannot swipe an ongoing notification away, so the stop action is the visible
        // way to end the service.
        builder.setOngoing(true);
        builder.addAction(stopAction);

        return builder.build();
    }

    private void registerStopServiceReceiver() {
        stopServiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String expectedAction = getStopServiceAction();
                String actualAction = intent.getAction();

                Log.d(CHANNEL_ID, "收到广播，期望Action: " + expectedAction +
                        ", 实际Action: " + actualAction);

                // Only the exact stop action triggers stopSelf. Any other action is logged and
                // then ignored.
                if (expectedAction.equals(actualAction)) {
                    Log.d(CHANNEL_ID, "收到停止服务的广播，准备停止服务");
                    stopSelf();
                }
            }
        };
        // 注册BroadcastReceiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(getStopServiceAction());

        // Android 13+ 需要指定导出标志
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Only broadcasts from this app, including its own PendingIntent, reach the receiver.
            registerReceiver(stopServiceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stopServiceReceiver, filter);
        }

        Log.d(CHANNEL_ID, "BroadcastReceiver已注册，Action: " + getStopServiceAction());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("debug", "执行startCommand");

        // All setup happens in onCreate, so a repeated start only logs and returns the
        // superclass's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清理BroadcastReceiver
        if (stopServiceReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws, so the failure is logged
                // instead of crashing the teardown.
                unregisterReceiver(stopServiceReceiver);
            } catch (Exception e) {
                Log.e(CHANNEL_ID, "取消注册BroadcastReceiver失败：" + e.getMessage());
            }
            stopServiceReceiver = null;
        }

        if (httpServer != null) {
            // Stopping the server releases port 8080, so a later start of the service can bind it
            // again.
            httpServer.stop();
            httpServer = null;
            Log.d("HTTP Server", "Server stopped");
        }
    }
}
