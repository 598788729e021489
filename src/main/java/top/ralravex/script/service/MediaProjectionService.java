/*
 * Runs as a foreground service that mirrors the default display into an ImageReader and keeps the
 * newest frame as a JPEG byte array for callers of getScreenImage. onStartCommand builds the
 * MediaProjection from the consent extras and stores it in the application object; _getScreenImage
 * then creates the VirtualDisplay and ImageReader from it, or resizes the display. The image
 * listener runs on a private HandlerThread and converts each frame off the main thread.
 * virtualDisplayLock guards the display, reader and orientation across creation, resize and
 * release. A notification button sends an in-package broadcast that stops the service.
 */
package top.ralravex.script.service;

import executor.BackgroundExecutor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import android.content.pm.ServiceInfo;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import top.ralravex.script.MyApplication;
import top.ralravex.script.R;
import top.ralravex.script.js.hid.DispatchRunnable;

/**
 * 图像服务
 * 获取最新一帧的图片
 */
public class MediaProjectionService extends Service {

    // 获取图片
    private VirtualDisplay virtualDisplay;

    /**
     * Bound to handlerThread's looper in onCreate and cleared in onDestroy; image-available
     * callbacks, VirtualDisplay callbacks and SwitchRunnable posts all run on it.
     */
    private Handler backgroundHandler;

    private ImageReader imageReader;

    /**
     * Newest frame as JPEG, written by the listener on the background thread and read by
     * getScreenImage from any thread. Null until the first frame converts; onDestroy swaps in a
     * fresh empty reference.
     */
    private AtomicReference<byte[]> imageStr = new AtomicReference<>(null);

    //通知ID
    private static final int NOTIFICATION_ID = 3;
    private static final String CHANNEL_ID = "MediaProjectionService";
    //停止服务的广播Action
    private static final String ACTION_SUFFIX = ".service.STOP_MEDIA_PROJECTION_SERVICE";
    /**
     * Created and registered in onCreate, unregistered and nulled in onDestroy.
     */
    private BroadcastReceiver stopServiceReceiver;
    private HandlerThread handlerThread;
    /**
     * Set in onCreate and cleared in onDestroy, so the static helpers only work while the service
     * is alive.
     */
    public static MediaProjectionService mediaProjectionService = null;

    // 用于记录当前方向，初始设为不可能的值以便首次判断
    private int orientation = -1;

    /**
     * 按配置变化刷新截图
     * @param mediaProjectionService 服务实例
     */
    public static void refreshScreenImage(MediaProjectionService mediaProjectionService) {
        // Passes true, so an existing VirtualDisplay is resized to the current real screen metrics
        // instead of being left alone.
        mediaProjectionService.refreshOnConfigChange();
    }
    public static void captureFromService() {
        // Relies on the static instance set in onCreate; calling it before onCreate or after
        // onDestroy dereferences null.
        captureOnStart();
    }

    /**
     * The channel must exist before startForeground posts a notification on CHANNEL_ID, which is
     * why onCreate calls this first; IMPORTANCE_LOW keeps it silent.
     */
    private void createNotificationChannel() {
        /* 创建Android8.0通道 */

        // 创建通知通道
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                "图色服务",
                NotificationManager.IMPORTANCE_LOW);
        // 显示角标
        channel.setShowBadge(true);
        // 设置在锁屏上显示通知
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Lets other components build the same action string so their broadcast matches this service's
     * receiver filter.
     */
    public static String stopServiceActionOf(MediaProjectionService mediaProjectionService) {
        return mediaProjectionService.getStopServiceAction();
    }
    /**
     * The stop button's PendingIntent broadcasts getStopServiceAction() within this package, which
     * the receiver from registerStopServiceReceiver turns into stopSelf().
     */
    private Notification getNotification(){
        /* 停止服务 */
        Intent intent = new Intent(getStopServiceAction());

        // 设置目标组件，确保只有当前App内组件可以接收该广播（如果你使用显式Intent）
        // 如果是隐式 Intent (使用 setPackage 或 setComponent)，建议设置包名
        intent.setPackage(getPackageName());

        // Android 12+ (API 31+) required FLAG_IMMUTABLE
        PendingIntent blockerPendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.getBroadcast(this, 1002, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                : PendingIntent.getBroadcast(this, 1002, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 简单的停止图标 (使用系统自带资源以防找不到)
        int stopIconId = android.R.drawable.ic_menu_close_clear_cancel;

        // 创建停止按钮
        NotificationCompat.Action stopAction = new NotificationCompat.Action(
                stopIconId,
                "停止服务",
                blockerPendingIntent
        );
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setContentTitle("图色服务");
        notificationBuilder.setContentText("正在监控界面中");
        notificationBuilder.setSmallIcon(R.drawable.logo);
        notificationBuilder.setDefaults(-1);
        notificationBuilder.setGroup("service");
        notificationBuilder.setColor(1);
        // Ongoing means the user cannot swipe it away; the stop action is the way out from the
        // shade.
        notificationBuilder.setOngoing(true);
        notificationBuilder.addAction(stopAction);
        return notificationBuilder.build();
    }
    //停止服务的广播Action
    private String getStopServiceAction() {
        // For a package name p this yields p + ".service.STOP_MEDIA_PROJECTION_SERVICE", so each
        // installed package gets its own action.
        return getPackageName()+ACTION_SUFFIX;
    }

    /**
     * 配置发发生变化时的逻辑
     */
    private void refreshOnConfigChange() {
        getScreenImage(true);
    }

    /**
     * 服务第一次被开启
     */
    private static void captureOnStart() {
        // Passes false: creates the display and reader when missing, but never resizes an existing
        // display.
        mediaProjectionService.getScreenImage(false);
    }

    // 图片变化回调，使用后台 Handler
    private void resetImageReader() {
        // The listener runs on backgroundHandler, so JPEG encoding never blocks the main thread.
        imageReader.setOnImageAvailableListener(reader -> {
            // acquireLatestImage drops older queued frames and returns null when none is pending,
            // so a slow conversion skips frames rather than queuing them.
            Image image = reader.acquireLatestImage();
                Log.d("debug", "图片变化");
            if (image != null) {
                Bitmap bitmap = null;
                Bitmap croppedBitmap = null;
                byte[] bytes = null;
                try {
                    Image.Plane[] planes = image.getPlanes();
                    Image.Plane plane = planes[0];
                    ByteBuffer buffer = plane.getBuffer();

                    int pixelStride = plane.getPixelStride();
                    int rowStride = plane.getRowStride();
                    int width = image.getWidth();
                    // Each row carries rowStride bytes, possibly more than width * pixelStride.
                    // With rowStride 4352, pixelStride 4 and width 1080, the bitmap is (4352 -
                    // 4320) / 4 + 1080 = 1088 pixels wide, so the raw rows copy in without
                    // shifting.
                    int height = image.getHeight();

                    // 补齐因内存对齐造成的 padding
                    bitmap = Bitmap.createBitmap(
                            (rowStride - pixelStride * width) / pixelStride + width,
                            height,
                            Bitmap.Config.ARGB_8888
                    );

                    // Rewinding makes the copy start at the buffer's first byte, whatever its
                    // position was.
                    buffer.rewind();
                    bitmap.copyPixelsFromBuffer(buffer);

                    // 裁剪掉 padding
                    croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                    image.close();

                    // 转换为 JPEG 字节数组
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // Quality 100 gives the largest JPEG; the format keeps no alpha.
                    croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    bytes = outputStream.toByteArray();

                } catch (Exception e) {
                    Log.d("debug", "图片转换失败："+e.getMessage());
                } finally {
                    // A failed conversion also returns the image's buffer to the reader.
                    image.close();
                    // Both bitmaps are freed at once, since only the JPEG bytes outlive this
                    // callback.
                    if (bitmap != null) bitmap.recycle();
                    if (croppedBitmap != null) croppedBitmap.recycle();
                }

                // If conversion failed, bytes stays null and imageStr keeps the previous frame.
                if (bytes != null) {
                    Log.d("debug", "图片写入");
                    imageStr.set(bytes);
                }
            }
        }, backgroundHandler);
    }

    /**
     * Guards virtualDisplay, imageReader and orientation. It must be reentrant because
     * _getScreenImage calls release() while already holding it.
     */
    private final ReentrantLock virtualDisplayLock = new ReentrantLock();

    // 注册广播接收器
    private void registerStopServiceReceiver() {
        // Filters match on the action, and the handler compares it again before stopping, so any
        // other action that reaches it is only logged.
        stopServiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 使用 getStopServiceAction() 动态获取期望的 Action
                String expectedAction = MediaProjectionService.this.getStopServiceAction();
                String receivedAction = intent.getAction();

                Log.d("MediaProjectionService", "收到广播，期望Action: " + expectedAction + ", 实际Action: " + receivedAction);

                if (expectedAction.equals(receivedAction)) {
                    Log.d("MediaProjectionService", "收到停止服务的广播，准备停止服务");
                    MediaProjectionService.this.stopSelf(); // 停止服务
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        // 使用 getStopServiceAction() 动态获取 Action
        filter.addAction(getStopServiceAction());

        // Android 13+ 安全注册
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13, RECEIVER_NOT_EXPORTED keeps other apps from delivering this
            // broadcast; the notification's intent sets this package, so it still arrives.
            registerReceiver(stopServiceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stopServiceReceiver, filter);
        }
        Log.d("MediaProjectionService", "BroadcastReceiver已注册，Action: " + getStopServiceAction());
    }

    private void release(){
        Log.d("debug", "release MediaProjectionService");
        // Release tears down under the same lock as creation, so a background resize and onDestroy
        // cannot interleave.
        virtualDisplayLock.lock();
        try {
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (imageReader != null) {
                // Removing the listener before close stops a pending callback from touching a
                // closed reader.
                imageReader.setOnImageAvailableListener(null, null);
                imageReader.close();
                imageReader = null;
            }
            // 清理后把方向标记置为未知
            orientation = -1;
        } finally {
            virtualDisplayLock.unlock();
        }
    }

    /**
     * Requires a live MediaProjection in the application. When either the display or the reader is
     * missing, both are rebuilt; when both exist, the display is resized only if
     * updateVirtualDisplaySize is true. Frames arrive later through the listener, not as a result
     * of this call.
     */
    public void _getScreenImage(boolean updateVirtualDisplaySize) {
        Log.d("debug", "updateVirtualDisplaySize:"+updateVirtualDisplaySize);

        MediaProjection mediaProjection = ((MyApplication) getApplication()).getMediaProjection();
        // Returns with all state untouched, so imageStr still holds the last good frame.
        if (mediaProjection == null) {
            Log.w("MediaProjectionService", "MediaProjection 已失效，无法创建 VirtualDisplay");
            return;
        }

        virtualDisplayLock.lock();
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Real metrics include the system bars, so the capture covers the whole physical
            // screen at its current rotation.
            wm.getDefaultDisplay().getRealMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            // 如果 VirtualDisplay 不存在或 ImageReader 不存在，则重新创建
            if (virtualDisplay == null || imageReader == null) {
                // Clears any half-built state, such as a display left without a reader, and resets
                // orientation to -1 before rebuilding.
                release();

                // RGBA_8888 matches the ARGB_8888 bitmap copy in the listener; up to 10 images can
                // be held.
                imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 10);
                    Log.d("debug", "虚拟线程:"+screenWidth+":"+screenHeight);

                // Each override only calls super, so display pause, resume and stop events change
                // no state here.
                VirtualDisplay.Callback callback = new VirtualDisplay.Callback() {
                    @Override
                    public void onPaused() {
                        super.onPaused();
                    }

                    @Override
                    public void onResumed() {
                        super.onResumed();
                    }

                    @Override
                    public void onStopped() {
                        super.onStopped();
                    }
                };
                try {
                    // Orientation is -1 after release(), so it is re-read only when rebuilding
                    // from scratch and keeps any value onConfigurationChanged has already stored.
                    if(orientation == -1){
                        // Configuration.orientation, the unit onConfigurationChanged compares.
                        orientation = getResources().getConfiguration().orientation;
                    }
                    Log.d("debug", "初始化virtualDisplay:"+orientation);
                    // AUTO_MIRROR mirrors the default display onto the reader's surface; display
                    // callbacks are delivered on backgroundHandler.
                    virtualDisplay = mediaProjection.createVirtualDisplay("ScreenCapture",
                            screenWidth, screenHeight, displayMetrics.densityDpi,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                            imageReader.getSurface(), callback, backgroundHandler);
                } catch (SecurityException se) {
                    // MediaProjection 失效时 createVirtualDisplay 会抛出 SecurityException
                    Log.e("MediaProjectionService", "createVirtualDisplay 失败（可能因切到设置页导致 MediaProjection 失效）: " + se.getMessage());
                    // Both fields end up null, so the next call tries a full rebuild instead of
                    // resizing.
                    if (imageReader != null) {
                        imageReader.close();
                        imageReader = null;
                    }
                    return;
                }
                // The listener is attached only after the display was created, so a failed
                // creation leaves no listener on a closed reader.
                resetImageReader();
            } else if (updateVirtualDisplaySize) {
                // 已存在时仅在必要时 resize
                virtualDisplay.resize(screenWidth, screenHeight, displayMetrics.densityDpi);
                Log.d("debug", "VirtualDisplay resize: " + screenWidth + "x" + screenHeight);
            }
        } finally {
            virtualDisplayLock.unlock();
        }
    }
    public byte[] getScreenImage(boolean updateVirtualDisplaySize) {
        // 确保 VirtualDisplay 与 ImageReader 能根据请求重建或 resize
        _getScreenImage(updateVirtualDisplaySize);
        // Returns the newest stored frame, which may predate this call's rebuild or resize; null
        // until the listener has converted a frame.
        return imageStr.get();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started, and instance access goes through
        // the static field.
        return null;
    }

    /*----------------------------生命周期----------------------------*/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            Log.d("debug", "屏幕相关变化"+newConfig.orientation+":"+orientation);
        super.onConfigurationChanged(newConfig);

        // 仅在方向发生变化时才刷新
        if (newConfig.orientation != orientation) {
            // The new orientation is stored before posting, so repeated callbacks with the same
            // orientation post nothing more.
            orientation = newConfig.orientation;
            // 投递到 backgroundHandler 执行
            if (backgroundHandler != null) {
                // Runs on the image thread, not the main thread; skipped when no handler exists,
                // before onCreate finishes or after onDestroy.
                backgroundHandler.post(new SwitchRunnable(this, 3));
            } 
        }
    }    @Override
    public void onCreate() {
            Log.d("debug","启动mediaProjection服务");
            // The static instance is published first, so the helpers can reach it during the rest
            // of startup.
            mediaProjectionService = this;
        super.onCreate();

        registerStopServiceReceiver();
        createNotificationChannel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q a service that captures the screen must declare the media projection
            // foreground type.
            ServiceCompat.startForeground(this, NOTIFICATION_ID, getNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, getNotification());
        }
        /* 设置初始值 */
        handlerThread = new HandlerThread("ImageReaderThread"); // 使用 HandlerThread
        handlerThread.start();
        // Created after startForeground; nothing is posted to backgroundHandler until this line.
        backgroundHandler = new Handler(handlerThread.getLooper());
    }

    /*----------------------------单例生命周期----------------------------*/

    @Override
    public void onDestroy() {
        try {
            Log.d("debug", "截图关闭");
            mediaProjectionService = null;  // 清除静态引用，避免内存泄漏
            if (stopServiceReceiver != null) {
                try {
                    // Wrapped so a failed unregister still lets release and the thread shutdown
                    // run.
                    unregisterReceiver(stopServiceReceiver);
                } catch (Exception e) {
                    Log.e("MediaProjectionService", "取消注册BroadcastReceiver失败：" + e.getMessage());
                }
                stopServiceReceiver = null;
            }
            // Display and reader are released before the thread quits, so no new frame callbacks
            // target the stopped looper.
            release();
            if (handlerThread != null) {
                // quitSafely lets messages already due, such as a frame in conversion, finish
                // before the looper stops.
                handlerThread.quitSafely();
                handlerThread = null;
            }
            backgroundHandler = null;
            // A fresh empty reference drops the last frame, so a later instance does not serve it.
            imageStr = new AtomicReference<>(null);
        } catch (Exception e) {
            Log.e("error", "错误：" + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no consent result, so no MediaProjection is built and only the
        // default is returned.
        if (intent == null) {
            Log.d("debug", "mediaProjection服务出现Intent为null");
            return super.onStartCommand(null, flags, startId);
        }
        int resultCode = intent.getIntExtra("resultCode", 0);
        Intent dataIntent = intent.getParcelableExtra("dataIntent");
        // The projection comes from the "resultCode" and "dataIntent" extras of the consent flow;
        // resultCode defaults to 0 when absent.
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        ((MyApplication) getApplication()).setMediaProjection(mediaProjectionManager.getMediaProjection(resultCode, dataIntent));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // startForeground is called again now that the projection exists, using the same
            // notification ID.
            ServiceCompat.startForeground(this, NOTIFICATION_ID, getNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, getNotification());
        }

        // DispatchRunnable(1) is handed to BackgroundExecutor, so onStartCommand returns without
        // waiting for it.
        BackgroundExecutor.execute(new DispatchRunnable(1));
        return super.onStartCommand(intent, flags, startId);
    }
}
