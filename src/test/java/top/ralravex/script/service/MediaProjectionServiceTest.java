/*
 * Covers MediaProjectionService with the Mirror and Frame shadows installed. setUp starts
 * MainActivity, shows a 10x10 bitmap through ScreenProjection and gets the service controller from
 * ProjectionShadows.grantFromDrawer. tearDown stops any projection the app still holds before
 * destroying the service.
 */
package top.ralravex.script.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.ScreenProjection;
import top.ralravex.script.AppTestRunner;
import top.ralravex.script.MainActivity;
import top.ralravex.script.MyApplication;
import top.ralravex.script.R;
import top.ralravex.script.Remote;
import top.ralravex.script.TestApp;
import top.ralravex.script.project.Project;

/** Screen capture granted from the drawer ends when the user turns it off or stops it from its notification. */
@RunWith(AppTestRunner.class)
@Config(shadows = {ProjectionShadows.Mirror.class, ProjectionShadows.Frame.class})
public class MediaProjectionServiceTest {
    private MainActivity main;
    private ServiceController<MediaProjectionService> capture;

    @Before
    public void setUp() throws Exception {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        main = Robolectric.buildActivity(MainActivity.class, TestApp.launch(null)).setup().get();
        ScreenProjection.show(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        capture = ProjectionShadows.grantFromDrawer(main);
    }

    @After
    public void tearDown() {
        MyApplication app = (MyApplication) main.getApplication();
        if (app.getMediaProjection() != null) {
            app.getMediaProjection().stop();
        }
        capture.destroy();
        Project.clear();
    }

    @Test
    public void drawerSwitchOffStopsTheProjectionAndTheService() {
        MyApplication app = (MyApplication) main.getApplication();
        assertTrue(app.getMediaProjectionGranted());
        main.onMenuOpen();
        ListView menu = main.findViewById(R.id.nav_menu);
        // Position 2 of the drawer menu is the capture switch, and its view is made through the
        // adapter.
        android.view.View toggle = menu.getAdapter().getView(2, null, menu).findViewById(R.id.switch_toggle);
        // The switch is marked pressed before the click, as during a real touch.
        toggle.setPressed(true);
        toggle.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(app.getMediaProjectionGranted());
        // The shadow application records the service the switch stopped.
        assertEquals(MediaProjectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void captureGoesOnAfterMoreUnreadableFramesThanTheReaderHolds() throws Exception {
        // Frame.failing counts down the frames that fail to read. Once it reaches 0, a red frame
        // is shown, and getScreenImage is polled until pixel (5,5) has red above 200, proving
        // capture went on.
        ProjectionShadows.Frame.failing.set(12);
        Remote.waitUntil("the unreadable frames", () -> ProjectionShadows.Frame.failing.get() <= 0);
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ScreenProjection.show(red);
        Remote.waitUntil("a red frame", () -> {
            byte[] jpeg = capture.get().getScreenImage(false);
            return jpeg != null && Color.red(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(5, 5)) > 200;
        });
    }

    @Test
    public void stopInTheNotificationStopsTheService() throws Exception {
        Notification notification = shadowOf(capture.get()).getLastForegroundNotification();
        assertEquals("停止服务", notification.actions[0].title.toString());
        notification.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(capture.get()).isStoppedBySelf());
        capture.destroy();
        // Destroying the service must clear its static instance.
        assertNull(MediaProjectionService.mediaProjectionService);
    }
}
