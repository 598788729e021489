package app.script.ui;

import android.media.projection.MediaProjection;
import android.util.Log;

import top.ralravex.script.MyApplication;

/**
 * Registered on each MediaProjection the application keeps. When the projection stops (the user
 * revoked it or it was stopped), the application forgets it, since setMediaProjection ignores null.
 */
public final class ScreenCaptureCallback extends MediaProjection.Callback {
    public final MyApplication application;

    public ScreenCaptureCallback(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onStop() {
        Log.d("debug", "mediaProjection已停止");
        application.mediaProjection = null;
    }
}
