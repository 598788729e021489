/*
 * Application that sets up each process: it loads OpenCV, installs a crash-log handler, registers
 * an activity lifecycle callback, and seeds the shared config with the package name and storage
 * folder. It also holds the current activity class and the screen-capture MediaProjection for the
 * rest of the app.
 */
package top.ralravex.script;

import android.app.Application;
import android.content.res.Configuration;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.config.AppConfig;
import app.script.ui.CrashLogHandler;
import app.script.ui.ImeTouchListener;
import app.script.ui.ScreenCaptureCallback;

import org.opencv.android.OpenCVLoader;

import top.ralravex.script.func.ScriptUtils;

public class MyApplication extends Application {
    /**
     * Read during construction, before onCreate installs CrashLogHandler, so this holds the
     * handler that was in place earlier.
     */
    public final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    public Class currentActivityClass;
    public MediaProjection mediaProjection;

    //获取current activity
    public Class<?> getCurrentActivityClass() {
        return currentActivityClass;
    }

    /**
     * Logs whether a projection is held and returns it, which may be null.
     */
    public MediaProjection getMediaProjection() {
        if (mediaProjection == null) {
            Log.d("debug", "mediaProjection截图失效了");
        } else {
            Log.d("debug", mediaProjection.toString());
        }
        return mediaProjection;
    }

    // Whether screen capture is granted: a projection is kept.
    public boolean getMediaProjectionGranted() {
        return getMediaProjection() != null;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs; an orientation other than landscape or portrait logs nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("debug", "全局：横屏");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("debug", "全局：竖屏");
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The initLocal result is only logged, so startup continues even when it returns false.
        Log.d("debug", "OpenCV initLocal=" + OpenCVLoader.initLocal());
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(this, 0));
        registerActivityLifecycleCallbacks(new ImeTouchListener(this));
        // A process started without SplashActivity (BootReceiver, a restarted service) still knows
        // its package and storage folder; SplashActivity loads the rest of the config.
        AppConfig.properties.setProperty("applicationId", getPackageName());
        ScriptUtils.setStorageDir(this);
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        // Only drops the reference; the projection is not stopped here.
        mediaProjection = null;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        // A null argument is ignored, so a projection set earlier is kept.
        if (mediaProjection == null)
            return;
        this.mediaProjection = mediaProjection;
        // Callbacks are posted to the main looper, so ScreenCaptureCallback runs on the main
        // thread.
        this.mediaProjection.registerCallback(new ScreenCaptureCallback(this), new Handler(Looper.getMainLooper()));
    }

}
