package top.ralravex.script.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.MainActivity;
import top.ralravex.script.TestApp;
import top.ralravex.script.project.Project;

/**
 * The node viewer MainActivity starts: a foreground service whose notification names its address
 * and stops it, serving the accessibility nodes of the screen over HTTP on port 8080.
 */
@RunWith(AppTestRunner.class)
public class HttpServerServiceTest {
    /**
     * Set by startFromMainActivity, and nulled by a test that already destroyed the service, so
     * tearDown does not destroy it twice.
     */
    private ServiceController<HttpServerService> controller;
    private FileChannel port;

    @Before
    public void setUp() throws Exception {
        port = TestApp.lockPort(8080);
    }

    @After
    public void tearDown() throws IOException {
        if (controller != null) {
            controller.destroy();
        }
        // The accessibility service's static instance outlives the test, so it is unbound here.
        if (SelectToSpeakService.instance != null) {
            SelectToSpeakService.instance.onUnbind(new Intent());
        }
        Project.clear();
        port.close();
    }

    /** MainActivity starts the service; Android then creates it. */
    private HttpServerService startFromMainActivity() throws Exception {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        Intent next = TestApp.launch(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent started;
        // MainActivity may start several services. This takes the recorded start intents in order
        // until it reaches HttpServerService's, and fails if they run out first.
        do {
            started = shadowOf(main).getNextStartedService();
            assertNotNull("MainActivity started no HttpServerService", started);
        } while (!HttpServerService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric only records startService, so the test creates the service and delivers
        // onStartCommand itself, with flags 0 and start id 1.
        controller = Robolectric.buildService(HttpServerService.class, started).create().startCommand(0, 1);
        return controller.get();
    }

    /** The node showing this text, searched through the children. */
    private static JsonObject find(JsonArray nodes, String text) {
        // Depth-first, checking a node before its children. A node without a children array passes
        // null, which the loop condition stops on, and the first match wins.
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            JsonObject node = nodes.get(i).getAsJsonObject();
            if (node.has("text") && text.equals(node.get("text").getAsString())) {
                return node;
            }
            JsonObject found = find(node.getAsJsonArray("children"), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * GETs the path from another thread, as a browser does, while the main looper keeps running.
     */
    private static int get(String path, StringBuilder body) throws Exception {
        // The request runs on its own thread while this one keeps idling the main looper, so
        // main-thread work the server needs can still happen.
        ExecutorService browser = Executors.newSingleThreadExecutor();
        Future<Integer> answer = browser.submit(() -> {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            // HttpURLConnection throws from getInputStream for codes of 400 and up, so those
            // bodies come from the error stream.
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                body.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            return code;
        });
        // Lets the single worker thread end once its one task is done.
        browser.shutdown();
        while (!answer.isDone()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        try {
            return answer.get();
        } catch (ExecutionException e) {
            // The cause is rethrown so callers see ConnectException itself, which the stop test
            // catches.
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void servesTheScreenNodesAndItsNotificationStopsIt() throws Exception {
        HttpServerService service = startFromMainActivity();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("节点查看器", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(":8080"));

        // The user turns the accessibility service on; another app's window shows a button.
        SelectToSpeakService accessibility = Robolectric.setupService(SelectToSpeakService.class);
        // onServiceConnected is protected in AccessibilityService, so it is reached by reflection.
        ReflectionHelpers.callInstanceMethod(accessibility, "onServiceConnected");
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setClassName("android.widget.FrameLayout");
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setText("开始");
        button.setClassName("android.widget.Button");
        button.setViewIdResourceName("com.example.target:id/start");
        button.setClickable(true);
        // Left 10 and right 110 give the width of 100 asserted below.
        button.setBoundsInScreen(new Rect(10, 20, 110, 70));
        shadowOf(root).addChild(button);
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setRoot(root);
        // The service reads its windows from this list, so the node tree is what /nodes serves.
        shadowOf(accessibility).setWindows(Collections.singletonList(window));

        StringBuilder body = new StringBuilder();
        assertEquals(200, get("/nodes", body));
        JsonObject node = find(new Gson().fromJson(body.toString(), JsonArray.class), "开始");
        assertNotNull("no 开始 button among the nodes: " + body, node);
        assertEquals("com.example.target:id/start", node.get("viewIdResourceName").getAsString());
        assertTrue(node.get("isClickable").getAsBoolean());
        assertEquals(100, node.getAsJsonObject("boundsInScreen").get("width").getAsInt());

        // Sends the notification's first action, titled 停止服务.
        notification.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals("停止服务", notification.actions[0].title.toString());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // stopSelf is only recorded under Robolectric, so the service is destroyed here. Its
        // server must then refuse connections.
        controller.destroy();
        controller = null;
        try {
            get("/nodes", new StringBuilder());
            throw new AssertionError("the server still answers after the service stopped");
        } catch (ConnectException expected) {
            // stopped
        }
    }

    @Test
    public void answersUnavailableWithoutAccessibilityAndNotFoundElsewhere() throws Exception {
        startFromMainActivity();
        StringBuilder body = new StringBuilder();
        // With no accessibility service connected, /nodes answers 503 with this text, and any
        // other path answers 404.
        assertEquals(503, get("/nodes", body));
        assertEquals("无障碍服务未开启", body.toString());
        assertEquals(404, get("/screen", new StringBuilder()));
    }

    @Test
    public void goesForegroundEvenWhenItsPortIsTaken() throws Exception {
        try (ServerSocket taken = new ServerSocket()) {
            // If the bind fails, the port is held elsewhere anyway. Either way the service cannot
            // have 8080 but must still go foreground.
            taken.setReuseAddress(true);
            try {
                taken.bind(new java.net.InetSocketAddress(8080));
            } catch (IOException alreadyTakenElsewhere) {
                // someone else holds it: the case is the same
            }
            HttpServerService service = startFromMainActivity();
            assertNotNull(shadowOf(service).getLastForegroundNotification());
        }
    }
}
