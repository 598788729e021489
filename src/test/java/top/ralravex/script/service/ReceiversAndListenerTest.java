/*
 * Covers three entry points that the system drives. The boot broadcast must start MainActivity in
 * a new task. A notification handed to the listener service must reach a running script's listen
 * callback. The device admin receiver must be declared in the manifest. Scripts share static
 * state: FloatService fields, ScriptThreads.rootScripts and the log window singleton. So setUp and
 * tearDown reset that state around each test. A script's output is read from the log window's
 * TextView, found through the window manager shadow.
 */
package top.ralravex.script.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.config.AppConfig;
import top.ralravex.script.AppTestRunner;
import top.ralravex.script.MainActivity;
import top.ralravex.script.R;
import top.ralravex.script.func.ScriptThreads;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.js.Engines;
import top.ralravex.script.js.LogWindowManager;

/**
 * Boot opens the home screen; the notification listener hands scripts what apps post; the device
 * admin the device-owner modules name is declared for the system.
 */
@RunWith(AppTestRunner.class)
public class ReceiversAndListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Drops any FloatService reference and log window left by an earlier test, so console()
        // can only find the window opened by this test's script.
        FloatService.floatService = null;
        LogWindowManager.getInstance(app).destroy();
    }

    @After
    public void tearDown() throws Exception {
        // The scripts started by runScript keep running on an empty setInterval, so they are ended
        // here. The wait makes the next test start with an empty rootScripts; waitUntil fails the
        // test if scripts remain after ten seconds.
        ScriptThreads.runMatchingScripts(true);
        waitUntil(ScriptThreads.rootScripts::isEmpty);
        // Runs what ending the scripts posted to the main thread, before the log window is
        // destroyed.
        ShadowLooper.idleMainLooper();
        LogWindowManager.getInstance(app).destroy();
        FloatService.isRunning = -1;
    }

    /**
     * Polls every 20 ms for up to ten seconds. It idles the main looper each round, so main-thread
     * work the condition depends on can happen. The final assert turns a timeout into a failure
     * instead of a silent return.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs a script that shows the log window and keeps running; returns once it is up. */
    private void runScript(String source) throws InterruptedException {
        // console.show() opens the log window before the source runs, and the empty setInterval
        // keeps the script in rootScripts. The source must log "ready" itself, because this
        // returns only once that text appears.
        new Engines(app).executeScriptStr("main.js", "console.show();" + source + "; setInterval(function () {}, 50);");
        waitUntil(() -> !ScriptThreads.rootScripts.isEmpty() && console().contains("ready"));
    }

    /** The text of the log window. */
    private String console() {
        // Walks every view the shadow window manager holds and returns the text of the first one
        // with a log_text view. It returns an empty string when no log window is shown, so
        // waitUntil conditions simply stay false.
        Object wm = app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            TextView log = view.findViewById(R.id.log_text);
            if (log != null) {
                return log.getText().toString();
            }
        }
        return "";
    }

    @Test
    public void bootOpensTheHomeScreenInAFreshProcess() {
        // A fresh process: nothing of SplashActivity ran, only the application started.
        AppConfig.properties.clear();
        ScriptUtils.storageDir = null;
        app.onCreate();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Advances three seconds of main-looper time, so work the receiver posts with a delay also
        // runs before the check.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("boot opened nothing", started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started from a non-activity context, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Android hands a manifest receiver the intent with the receiver's component set.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(new ComponentName(app, BootReceiver.class)));
        // The same boot intent, with the component set, must also open a screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotNull("boot to the receiver opened nothing", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notificationListenerHandsStyledTitlesToTheScript() throws Exception {
        // The callback logs package, title and text on one line. The second argument is null, and
        // "ready" is logged after the listener is registered.
        runScript("notification.listen(function (pkg, title, text) { console.log('posted ' + pkg + ' ' + title + ' ' + text); }, null);"
                + "console.log('ready')");
        SpannableString title = new SpannableString("Alice");
        // A bold span over all five characters makes the title a Spanned rather than a plain
        // String. The expected console line contains only the characters.
        title.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, 0);
        Notification posted = new NotificationCompat.Builder(app, "chat")
                .setSmallIcon(R.drawable.res_24dp).setContentTitle(title).setContentText("hi there").build();
        // Robolectric creates the service, and onNotificationPosted is called directly with a
        // StatusBarNotification built as the system would deliver it.
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        listener.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 1, null,
                Process.myUid(), 0, 0, posted, Process.myUserHandle(), System.currentTimeMillis()));
        waitUntil(() -> console().contains("posted com.example.chat Alice hi there"));
    }

    @Test
    public void deviceAdminIsDeclaredForTheSystemToEnable() {
        // GET_META_DATA is needed so that activityInfo.metaData is filled. The asserts read only
        // the first match, so the admin receiver must come first among this package's receivers
        // for the action.
        List<ResolveInfo> admins = app.getPackageManager().queryBroadcastReceivers(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(AdminReceiver.getComponentName(app).getClassName(), admins.get(0).activityInfo.name);
        // The receiver must require BIND_DEVICE_ADMIN and carry the device-admin meta-data key, or
        // the system will not offer it as an admin.
        assertEquals(android.Manifest.permission.BIND_DEVICE_ADMIN, admins.get(0).activityInfo.permission);
        assertTrue(admins.get(0).activityInfo.metaData.containsKey(DeviceAdminReceiver.DEVICE_ADMIN_META_DATA));
    }
}
