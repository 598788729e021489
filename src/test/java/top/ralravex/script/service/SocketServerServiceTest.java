/*
 * Drives develop mode end to end. setUp turns on the drawer's develop switch in a real
 * MainActivity and hands the resulting start intent to the bound SocketServerService. It waits
 * until the server runs, then connects an Ide client to the local IP on port 8088. Tests speak the
 * server's JSON protocol with key, status, file, body and isDir. As exercised here, status 1 runs
 * a script, 0 stops it, 1001 writes a file or folder, 1002 clears storage except a keep list, and
 * 1003 deletes. Replies are matched by key. Static FloatService and Project state, and the port
 * lock, are reset around each test.
 */
package top.ralravex.script.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.MainActivity;
import top.ralravex.script.R;
import top.ralravex.script.ScriptActivity;
import top.ralravex.script.TestApp;
import top.ralravex.script.func.ScriptThreads;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;

/**
 * Develop mode: the drawer switch of MainActivity starts SocketServerService; an IDE (a real
 * WebSocket client here) pushes files and scripts and gets their output back.
 */
@RunWith(AppTestRunner.class)
public class SocketServerServiceTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private Ide ide;
    /**
     * Holds the channel TestApp.lockPort(8088) returns from setUp until tearDown closes it.
     */
    private FileChannel port;

    /** The IDE end: every message the server sends, as JSON. */
    static final class Ide extends WebSocketClient {
        /**
         * Filled by the client's own thread in onMessage and drained by next on the test thread,
         * so it has to be a concurrent queue.
         */
        final Queue<JsonObject> received = new ConcurrentLinkedQueue<>();

        Ide(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            received.add(new Gson().fromJson(message, JsonObject.class));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }

        /**
         * Sends one protocol message and blocks until a reply with the same key arrives. Keys
         * within a test should therefore differ, or an unconsumed earlier reply could be taken. A
         * null file or body is sent as JSON null.
         */
        JsonObject send(String key, int status, String file, String body, boolean isDir) {
            JsonObject msg = new JsonObject();
            msg.addProperty("key", key);
            msg.addProperty("status", status);
            msg.addProperty("file", file);
            msg.addProperty("body", body);
            msg.addProperty("isDir", isDir);
            send(msg.toString());
            return next(m -> key.equals(m.get("key").getAsString()));
        }

        /** Waits for a message that passes the test (others stay for later), letting the main looper run meanwhile. */
        JsonObject next(Predicate<JsonObject> test) {
            // Each pass idles the main looper, then scans the queue in arrival order, so the
            // oldest matching message wins. Only that message is removed. Passes repeat every 20
            // ms for up to ten seconds.
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                for (JsonObject m : received) {
                    if (test.test(m)) {
                        received.remove(m);
                        return m;
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            // No matching message within ten seconds fails the test.
            throw new AssertionError("no such message from the server");
        }
    }

    @Before
    public void setUp() throws Exception {
        port = TestApp.lockPort(8088);
        FloatService.floatService = null;
        FloatService.isRunning = -1;
        // Overlay permission is granted so FloatService can start. runIsRefused later relies on
        // FloatService.floatService being set.
        ShadowSettings.setCanDrawOverlays(true);
        // Lets the activity's binds reach real service instances, which is what makes
        // main.serviceState.socketService usable below.
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        // A project with one bottom menu of type home, so MainActivity can open.
        TestApp.writeProject("{\"name\":\"Dev\",\"apis\":[],\"bottomMenus\":[{\"title\":\"首页\",\"type\":\"home\"}]}");
        Intent next = TestApp.launch(null);
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        ShadowLooper.idleMainLooper();

        // The develop switch of the drawer, as the user turns it on.
        ListView menu = main.findViewById(R.id.nav_menu);
        // Row 3 of the nav menu is the develop switch. The row view is built through the adapter
        // with no recycled view.
        SwitchMaterial develop = menu.getAdapter().getView(3, null, menu).findViewById(R.id.switch_toggle);
        // Drains everything started before the click, so the next getNextStartedService returns
        // only what the switch started.
        while (shadowOf(main).getNextStartedService() != null) {
            // what the screen started or bound before the switch
        }
        develop.setPressed(true);
        develop.performClick();
        Intent started = shadowOf(main).getNextStartedService();
        assertNotNull("the develop switch started no service", started);
        assertEquals(SocketServerService.class.getName(), started.getComponent().getClassName());
        // Android delivers the start to the instance the activity is bound to.
        main.serviceState.socketService.onStartCommand(started, 0, 1);
        // The server comes up asynchronously, so isRunning is polled for up to ten seconds before
        // the client connects.
        long end = System.currentTimeMillis() + 10000;
        while (!SocketServerService.isRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(SocketServerService.isRunning());
        // The client connects to the address ScriptUtils.getLocalIp returns, on the port locked in
        // setUp.
        ide = new Ide(new URI("ws://" + ScriptUtils.getLocalIp() + ":8088"));
        assertTrue(ide.connectBlocking(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() throws Exception {
        // Closes the client first, then ends scripts and destroys the service. It waits for
        // scripts and the float state before clearing the project. The port lock is released last.
        if (ide != null) {
            ide.closeBlocking();
        }
        ScriptThreads.runMatchingScripts(true);
        if (main != null && main.serviceState.socketService != null) {
            main.serviceState.socketService.onDestroy();
        }
        waitForScriptsToEnd();
        FloatService.floatService = null;
        Project.clear();
        port.close();
    }

    private static void waitForScriptsToEnd() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Waits up to five seconds while scripts remain or isRunning is 1. Unlike waitUntil it
        // asserts nothing, so callers check the state afterward.
        while ((!ScriptThreads.rootScripts.isEmpty() || FloatService.isRunning == 1) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String base64(String text) {
        // File bodies sent with status 1001 are the file's UTF-8 bytes in Base64.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void pushedScriptRunsSendsItsOutputAndStops() throws Exception {
        JsonObject run = ide.send("run", 1, "main.js",
                "console.log('hello from ' + 'the IDE'); setInterval(function () {}, 50);", false);
        // The run reply arrives under key "run", while the script's console line comes as a
        // separate message keyed "unique".
        assertTrue(run.get("body").getAsString().endsWith("------开始运行-------"));
        JsonObject line = ide.next(m -> m.get("body").getAsString().endsWith("hello from the IDE"));
        assertEquals("unique", line.get("key").getAsString());
        // isRunning is 1 while a script runs and returns to 0 once it stops.
        assertEquals(1, FloatService.isRunning);

        // A second run while the first is alive is answered with the busy text, and the first
        // keeps running.
        JsonObject busy = ide.send("again", 1, "main.js", "console.log('second')", false);
        assertEquals("执行中，请先停止程序", busy.get("body").getAsString());

        // The stop reply comes first. The notice that main.js stopped arrives as a later message.
        JsonObject stop = ide.send("stop", 0, null, null, false);
        assertTrue(stop.get("body").getAsString().endsWith("停止成功"));
        ide.next(m -> m.get("body").getAsString().endsWith("脚本main.js已停止"));
        waitForScriptsToEnd();
        assertEquals(0, FloatService.isRunning);
    }

    @Test
    public void aFailingScriptSendsItsErrorAndFreesTheButton() throws Exception {
        // The script's call to an undefined function ends it with an error. The error message
        // names both the file and the function, and isRunning goes back to 0.
        ide.send("run", 1, "bad.js", "console.log('before'); undefinedFunction();", false);
        JsonObject error = ide.next(m -> m.get("body").getAsString().contains("[error] 执行文件bad.js报错"));
        assertTrue(error.get("body").getAsString().contains("undefinedFunction"));
        waitForScriptsToEnd();
        assertEquals(0, FloatService.isRunning);
    }

    @Test
    public void filesArePushedClearedAndDeletedInsideTheStorageFolder() throws Exception {
        File storage = new File(ScriptUtils.getStorageDir());
        // A message that is not JSON is dropped; the server goes on serving.
        ide.send("hello");
        JsonObject dir = ide.send("d", 1001, "/lib", "", true);
        assertTrue(dir.get("body").getAsString().endsWith("文件夹 /lib 接收成功并更新成功"));
        ide.send("f", 1001, "/lib/util.js", base64("module.exports = 1;"), false);
        assertEquals("module.exports = 1;", new String(Files.readAllBytes(new File(storage, "lib/util.js").toPath()), StandardCharsets.UTF_8));

        // A path with ".." that climbs out of storage gets a failure reply, and nothing is written
        // in the parent folder.
        JsonObject escape = ide.send("x", 1001, "/../outside.js", base64("x"), false);
        assertTrue(escape.get("body").getAsString().contains("更新失败"));
        assertFalse(new File(storage.getParentFile(), "outside.js").exists());

        // Deleting inside storage removes the file. A delete aimed outside through ".." leaves
        // outside.txt in place.
        ide.send("del", 1003, "/lib/util.js", null, false);
        assertFalse(new File(storage, "lib/util.js").exists());
        File outside = new File(storage.getParentFile(), "outside.txt");
        Files.write(outside.toPath(), new byte[]{1});
        ide.send("del2", 1003, "/../outside.txt", null, false);
        assertTrue(outside.exists());

        ide.send("g", 1001, "/main.js", base64("1"), false);
        // The 1002 body is a JSON array of paths to keep, relative to storage. Everything else is
        // removed, including main.js and the lib folder.
        ide.send("clear", 1002, null, "[\"ralravexScript.json\"]", false);
        assertTrue(new File(storage, "ralravexScript.json").exists());
        assertFalse(new File(storage, "main.js").exists());
        assertFalse(new File(storage, "lib").exists());

        // Protected files keep their folders, and the clear goes on past those folders.
        for (String folder : new String[]{"/lib", "/web"}) {
            ide.send(folder, 1001, folder, "", true);
            ide.send(folder + "/keep.js", 1001, folder + "/keep.js", base64("1"), false);
        }
        // Eight extra top-level files ensure the clear goes on after reaching the folders that
        // hold kept files.
        for (int i = 0; i < 8; i++) {
            ide.send("m" + i, 1001, "/m" + i + ".js", base64("1"), false);
        }
        ide.send("clear2", 1002, null, "[\"ralravexScript.json\",\"lib/keep.js\",\"web/keep.js\"]", false);
        assertTrue(new File(storage, "lib/keep.js").exists() && new File(storage, "web/keep.js").exists());
        for (int i = 0; i < 8; i++) {
            assertFalse(new File(storage, "m" + i + ".js").exists());
        }
    }

    @Test
    public void runIsRefusedWithoutTheFloatButtonOrAwayFromTheMainScreen() throws Exception {
        // Removing the float service reference makes run refused for lack of the overlay. The
        // reference is put back before the second case.
        FloatService floatService = FloatService.floatService;
        FloatService.floatService = null;
        JsonObject noFloat = ide.send("a", 1, "main.js", "console.log(1)", false);
        assertEquals("请开启悬浮窗权限", noFloat.get("body").getAsString());
        FloatService.floatService = floatService;

        // With MainActivity paused and ScriptActivity in front, run is refused with a message that
        // starts with the given prefix, and no script starts.
        controller.pause();
        Robolectric.buildActivity(ScriptActivity.class).setup();
        JsonObject away = ide.send("b", 1, "main.js", "console.log(1)", false);
        assertTrue(away.get("body").getAsString().startsWith("请在"));
        assertTrue(ScriptThreads.rootScripts.isEmpty());
    }
}
