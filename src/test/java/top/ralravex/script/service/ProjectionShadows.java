package top.ralravex.script.service;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import standin.ScreenProjection;
import top.ralravex.script.R;

/**
 * What the device does with a screen projection and Robolectric does not: the system mirrors the
 * screen into the surface of each virtual display made with the projection, and an ImageReader
 * image holds the pixels sent to its surface (Robolectric's legacy surfaces keep none, so the
 * image holds the projected screen; Frame.failing makes frames unreadable). Use with @Config(shadows = {Mirror.class, Frame.class}). Also
 * the user's grant of capture.
 */
public final class ProjectionShadows {
    private ProjectionShadows() {
    }

    /**
     * The user turns on the drawer's capture switch and allows capture on the consent screen;
     * Android then starts the capture service the app asked for.
     */
    public static ServiceController<MediaProjectionService> grantFromDrawer(Activity main) {
        ListView menu = main.findViewById(R.id.nav_menu);
        View toggle = menu.getAdapter().getView(2, null, menu).findViewById(R.id.switch_toggle);
        toggle.setPressed(true);
        toggle.performClick();
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, ScreenProjection.consent());
        Intent start = shadowOf(main.getApplication()).getNextStartedService();
        while (!MediaProjectionService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(main.getApplication()).getNextStartedService();
        }
        return Robolectric.buildService(MediaProjectionService.class, start).create().startCommand(0, 1);
    }

    @Implements(MediaProjection.class)
    public static class Mirror {
        @RealObject
        private MediaProjection realProjection;

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            VirtualDisplay display = reflector(ProjectionReflector.class, realProjection)
                    .createVirtualDisplay(name, width, height, dpi, flags, surface, callback, handler);
            ((ScreenProjection) realProjection.getProjection()).mirror(surface);
            return display;
        }
    }

    @ForType(MediaProjection.class)
    interface ProjectionReflector {
        @Direct
        VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                            Surface surface, VirtualDisplay.Callback callback, Handler handler);
    }

    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        /** How many of the next frames cannot be read. */
        public static final AtomicInteger failing = new AtomicInteger();

        @RealObject
        private Image realImage;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) throws Exception {
            if (failing.getAndDecrement() > 0) {
                throw new IllegalStateException("unreadable frame");
            }
            int width = realImage.getWidth();
            int height = realImage.getHeight();
            Bitmap frame = Bitmap.createScaledBitmap(ScreenProjection.screen(), width, height, false);
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            frame.copyPixelsToBuffer(pixels);
            pixels.rewind();
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> plane = planeClass.getDeclaredConstructor(realImage.getClass(), int.class, int.class, ByteBuffer.class);
            plane.setAccessible(true);
            Object[] planes = (Object[]) java.lang.reflect.Array.newInstance(planeClass, 1);
            planes[0] = plane.newInstance(realImage, width * 4, 4, pixels);
            return planes;
        }
    }
}
