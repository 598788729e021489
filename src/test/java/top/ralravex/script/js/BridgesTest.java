/*
 * Checks the script bridges into two app services: foregroundService and the notification
 * listener. Each test starts a script with ScriptRun.start, which returns the set of threads alive
 * beforehand. The test then plays the system's part by hand: it creates the requested service, or
 * posts and removes a notification. Finally it passes the saved thread set to awaitScripts to wait
 * for the script's threads to end before reading the console. A script stays alive through an
 * interval that polls for the expected event and clears itself once the event has come.
 */
package top.ralravex.script.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.NotificationService;
import top.ralravex.script.service.RalravexScriptServerService;

/** foregroundService and notification: a script's hooks into the app's two services. */
@RunWith(AppTestRunner.class)
public class BridgesTest {
    private Activity main;

    @Before
    public void setUp() throws Exception {
        main = ScriptRun.startApp();
    }

    @After
    public void tearDown() {
        ScriptRun.stopAll();
        Project.clear();
    }

    @Test
    public void foregroundServiceShowsTheScriptsNotificationAndCallsOnStart() throws Exception {
        // The interval checks the flag that onStart sets and clears itself once the flag is true,
        // so the script ends on its own after the service has called back.
        Set<Thread> before = ScriptRun.start(main, "main.js", "var done = false;\n"
                + "foregroundService.setContent('脚本运行中', '第1轮'); foregroundService.onStart(function () { done = true; console.log('onStart ran'); });\n"
                + "foregroundService.start();\n"
                + "var id = setInterval(function () { if (done) { clearInterval(id); console.log('service started'); } }, 20);\n");
        Intent[] started = new Intent[1];
        // Drains every queued start request and keeps the one aimed at
        // RalravexScriptServerService. The wait ends once that request has been seen.
        assertTrue(ScriptRun.await(() -> {
            for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(RalravexScriptServerService.class.getName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        }));
        // Android creates the service it was asked for.
        ServiceController<RalravexScriptServerService> service = Robolectric.buildService(RalravexScriptServerService.class, started[0]).create().startCommand(0, 1);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("脚本运行中", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("第1轮", n.extras.getString(Notification.EXTRA_TEXT));
        ScriptRun.awaitScripts(before);
        assertTrue(ScriptRun.console(), ScriptRun.consoleHas("service started"));
        // The script has ended without stop(): a later start no longer calls its function.
        service.startCommand(0, 2);
        // console.log lines also reach the Android log under the tag debug, which lets the test
        // count onStart calls: exactly one.
        assertEquals(1, ShadowLog.getLogsForTag("debug").stream().filter(l -> l.msg.equals("onStart ran")).count());
    }

    @Test
    public void notificationListenerHandsPostedAndRemovedNotificationsToTheScript() throws Exception {
        Set<Thread> before = ScriptRun.start(main, "main.js", "var seen = [];\n"
                + "notification.listen(function (p, t, x) { seen.push('posted ' + p + ' ' + t + ' ' + x); }, function (p, t, x) { seen.push('removed ' + t); });\n"
                + "var id = setInterval(function () { if (seen.length == 2) { clearInterval(id); console.log(seen.join(', ')); } }, 20);\n");
        // The service exists before the script registers its callbacks, so the test waits for the
        // static listener field before posting.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        Notification n = new Notification.Builder(main, "chat").setContentTitle("小王").setContentText("在吗").build();
        // The notification comes from package com.chat with notification id 1 and the current
        // user. The same object is posted and then removed.
        StatusBarNotification sbn = new StatusBarNotification("com.chat", "com.chat", 1, null, 0, 0, 0, n, Process.myUserHandle(), 0);
        assertTrue(ScriptRun.await(BridgesTest::isListening));
        service.onNotificationPosted(sbn);
        service.onNotificationRemoved(sbn);
        ScriptRun.awaitScripts(before);
        // The posted callback gets package, title and text. The removed callback here logs only
        // the title.
        assertTrue(ScriptRun.console(), ScriptRun.consoleHas("posted com.chat 小王 在吗, removed 小王"));
    }

    /**
     * Reads NotificationService's private static listener field by reflection; a non-null value
     * means notification.listen has registered. A missing field fails the test as an
     * AssertionError.
     */
    private static boolean isListening() {
        try {
            java.lang.reflect.Field f = NotificationService.class.getDeclaredField("listener");
            f.setAccessible(true);
            return f.get(null) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
