/*
 * Stand-in for the device's screen projection (the system's MediaProjection service, not on a
 * JVM): the token that the system's screen capture consent hands back (consent()), its stop, and
 * the system's mirroring of the screen into the surfaces of the virtual displays made with it
 * (mirror): while the projection runs, the screen (the bitmap last given to show()) is drawn into
 * each of them ten times a second, as a display sends frames.
 */
package standin;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class ScreenProjection extends IMediaProjection.Stub {
    private static Bitmap screen;
    private static final List<ScreenProjection> running = new ArrayList<>();

    private final List<Surface> surfaces = new ArrayList<>();
    private IMediaProjectionCallback callback;

    /** The result data of the consent screen when the user allows capture. */
    public static Intent consent() {
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new ScreenProjection());
        return new Intent().putExtras(extras);
    }

    /** What the screen shows from now on; every running projection mirrors it. */
    public static synchronized void show(Bitmap bitmap) {
        screen = bitmap;
    }

    public static synchronized Bitmap screen() {
        return screen;
    }

    /** The system mirrors the screen into the surface of a virtual display of this projection. */
    public void mirror(Surface surface) {
        synchronized (ScreenProjection.class) {
            surfaces.add(surface);
        }
    }

    private void sendFrames() {
        while (true) {
            synchronized (ScreenProjection.class) {
                if (!running.contains(this)) return;
                for (Surface surface : surfaces) {
                    if (screen == null || !surface.isValid()) continue;
                    Canvas canvas = surface.lockCanvas(null);
                    canvas.drawBitmap(screen, 0, 0, null);
                    surface.unlockCanvasAndPost(canvas);
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void start(IMediaProjectionCallback callback) {
        synchronized (ScreenProjection.class) {
            this.callback = callback;
            running.add(this);
        }
        Thread frames = new Thread(this::sendFrames, "ScreenProjection");
        frames.setDaemon(true);
        frames.start();
    }

    /** Stopping (the app's stop, or the user's from the status bar) tells the app's callback. */
    @Override
    public void stop() throws RemoteException {
        IMediaProjectionCallback stopped;
        synchronized (ScreenProjection.class) {
            running.remove(this);
            surfaces.clear();
            stopped = callback;
            callback = null;
        }
        if (stopped != null) stopped.onStop();
    }

    @Override
    public boolean canProjectAudio() {
        return false;
    }

    @Override
    public boolean canProjectVideo() {
        return true;
    }

    @Override
    public boolean canProjectSecureVideo() {
        return false;
    }

    @Override
    public int applyVirtualDisplayFlags(int flags) {
        return flags;
    }

    @Override
    public void registerCallback(IMediaProjectionCallback callback) {
    }

    @Override
    public void unregisterCallback(IMediaProjectionCallback callback) {
    }

    @Override
    public ActivityOptions.LaunchCookie getLaunchCookie() {
        return null;
    }

    @Override
    public int getTaskId() {
        return -1;
    }

    @Override
    public void setLaunchCookie(ActivityOptions.LaunchCookie launchCookie) {
    }

    @Override
    public void setTaskId(int taskId) {
    }

    @Override
    public boolean isValid() {
        synchronized (ScreenProjection.class) {
            return running.contains(this);
        }
    }

    @Override
    public void notifyVirtualDisplayCreated(int displayId) {
    }
}
