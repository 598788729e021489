/*
 * Covers the floating start button that FloatService adds through the window manager, and the
 * scripts it runs through ScriptThreads. setUp resets FloatService's static instance and isRunning
 * flag and destroys the LogWindowManager singleton, because these statics outlive a test.
 * MainActivity then starts with overlay permission on or off. In the shared flow, buttonWithScript
 * writes main.js to the storage folder, hands it to the service, taps the start view and waits
 * until the script runs. Tests then tap again and compare the icon by the resource its drawable
 * was created from.
 */
package top.ralravex.script.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.MainActivity;
import top.ralravex.script.R;
import top.ralravex.script.TestApp;
import top.ralravex.script.func.ScriptThreads;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.js.LogWindowManager;
import top.ralravex.script.project.Project;

/**
 * The float button MainActivity binds once overlays are allowed: a tap runs the script a screen
 * handed it, a second tap within 3 s of the first stops it; the log window a script shows over
 * other apps has its own buttons.
 */
@RunWith(AppTestRunner.class)
public class FloatServiceTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        FloatService.floatService = null;
        // -1 is neither of the values the tests check for, 1 (running) or 0 (ended).
        FloatService.isRunning = -1;
        LogWindowManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        TestApp.writeProject("{\"name\":\"Float\",\"apis\":[],\"bottomMenus\":[{\"title\":\"首页\",\"type\":\"home\"}]}");
    }

    @After
    public void tearDown() throws Exception {
        ScriptThreads.runMatchingScripts(true);
        // Waits until no root script is left and the service is not marked running before
        // destroying it, so a script thread of this test does not run into the next.
        waitUntil(() -> ScriptThreads.rootScripts.isEmpty() && FloatService.isRunning != 1);
        if (FloatService.floatService != null) {
            FloatService.floatService.onDestroy();
        }
        Project.clear();
    }

    private void startMain(boolean overlays) throws Exception {
        // Set before MainActivity is built, since whether it binds the float service depends on
        // it, as the no-permission test shows.
        ShadowSettings.setCanDrawOverlays(overlays);
        Intent next = TestApp.launch(null);
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** The views the app has put over other apps. */
    private static java.util.List<View> overlays() {
        Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // ShadowWindowManagerImpl keeps every view added through the window manager, which is
        // where the overlays live rather than in an activity.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Returns the first overlay holding a view with this id, or null if none does.
     */
    private static View overlayWith(int id) {
        for (View view : overlays()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    private static void tap(View view) {
        // A down and an up at the same point, 50 ms apart, go through dispatchTouchEvent, so the
        // view's touch handling sees a short tap rather than a move.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 s, sleeping 20 ms and idling the main looper each round so work
        // posted by the script thread can run. The final assert fails the test on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int icon(View start) {
        // Icons are compared by the resource id the drawable was created from.
        return shadowOf(((ImageView) start).getDrawable()).getCreatedFromResId();
    }

    /** A screen hands the float button a script of the storage folder, as a floatSwitch method does. */
    private static View buttonWithScript(String source) throws Exception {
        Files.write(new File(ScriptUtils.getStorageDir(), "main.js").toPath(), source.getBytes(StandardCharsets.UTF_8));
        // The name is relative, matching the file just written into the storage folder.
        FloatService.floatService.setJsFile(new File("main.js"));
        View start = overlayWith(R.id.start).findViewById(R.id.start);
        assertEquals(R.drawable.baseline_play_arrow_white_20, icon(start));
        tap(start);
        waitUntil(() -> !ScriptThreads.rootScripts.isEmpty() && FloatService.isRunning == 1);
        return start;
    }

    @Test
    public void tapRunsTheScriptAndASecondTapStopsIt() throws Exception {
        startMain(true);
        assertNotNull(main.serviceState.floatService);
        View start = buttonWithScript("setInterval(function () {}, 50);");
        // While the script runs, the button shows this mipmap icon.
        assertEquals(R.mipmap.baseline_not_started_white_20, icon(start));

        tap(start);
        ShadowLooper.idleMainLooper();
        assertEquals("the first tap only arms the stop", R.drawable.baseline_stop_white_20, icon(start));
        assertFalse(ScriptThreads.rootScripts.isEmpty());
        tap(start);
        // The second tap comes within 3 s of the first, so it stops the script and isRunning drops
        // to 0.
        waitUntil(() -> ScriptThreads.rootScripts.isEmpty() && FloatService.isRunning == 0);
        assertEquals(R.mipmap.baseline_not_started_white_20, icon(start));
    }

    @Test
    public void anArmedStopLapsesAfterThreeSeconds() throws Exception {
        startMain(true);
        View start = buttonWithScript("setInterval(function () {}, 50);");

        tap(start);
        // Idling for 3100 ms moves the looper clock past the 3 s window, so the armed stop lapses.
        // The next tap only arms it again, and the script keeps running.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        tap(start);
        ShadowLooper.idleMainLooper();
        assertFalse(ScriptThreads.rootScripts.isEmpty());
        assertEquals(1, FloatService.isRunning);
    }

    @Test
    public void aScriptThatEndsWhileItsStopIsArmedStaysEnded() throws Exception {
        startMain(true);
        // The script sleeps 1 s and ends on its own while the stop is armed. The 3 s lapse
        // afterwards must not bring back the running state or the stop icon.
        View start = buttonWithScript("java.lang.Thread.sleep(1000);");
        tap(start);
        waitUntil(() -> ScriptThreads.rootScripts.isEmpty() && FloatService.isRunning == 0);
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(0, FloatService.isRunning);
        assertEquals(R.mipmap.baseline_not_started_white_20, icon(start));
    }

    @Test
    public void withoutOverlayPermissionMainActivityBindsNoFloatButton() throws Exception {
        startMain(false);
        assertNull(main.serviceState.floatService);
    }

    @Test
    public void logWindowButtonsResizeAndCloseIt() throws Exception {
        startMain(true);
        // console.show() opens the log window, and the interval keeps the script, and so the
        // window, alive.
        buttonWithScript("console.show(); setInterval(function () {}, 50);");
        waitUntil(() -> overlayWith(R.id.log_text) != null);

        View window = overlayWith(R.id.log_text);
        View resize = window.findViewById(R.id.resize_icon);
        long down = SystemClock.uptimeMillis();
        // Dragging the resize icon from y 0 to y -100 must leave the window 300 px high.
        resize.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        resize.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 0, -100, 0));
        resize.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 0, -100, 0));
        assertEquals(300, window.getLayoutParams().height);

        // The close icon removes the log window overlay.
        window.findViewById(R.id.close_icon).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(overlayWith(R.id.log_text));
    }
}
