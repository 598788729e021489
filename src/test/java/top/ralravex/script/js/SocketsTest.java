/*
 * Runs scripts through ScriptRun against loopback peers to check the script-side WebSocket client,
 * the WebSocketServer and socketIo. setUp starts the app before each test, and tearDown stops
 * every script and clears the loaded Project so no run state carries into the next test. Each
 * script ends with WAIT_FOR_DONE, which turns an asynchronous callback result into a console line
 * the test can assert on. When the script is the client, the Java peer is started first and
 * stopped in finally. When the script is the server, the test reaches it by retrying client
 * connections until its port answers.
 */
package top.ralravex.script.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.SocketIoServer;
import top.ralravex.script.AppTestRunner;
import top.ralravex.script.project.Project;

/** WebSocket, WebSocketServer and socketIo of a script, each against its other end on loopback. */
@RunWith(AppTestRunner.class)
public class SocketsTest {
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

    /**
     * Appended to each script. It polls every 20 ms until a callback sets done to a truthy value,
     * then cancels the interval and logs 'result ' plus that value, which is the line the
     * assertions search for. A falsy result such as an empty string would never be logged.
     */
    private static final String WAIT_FOR_DONE = "var id = setInterval(function () { if (done) { clearInterval(id); console.log('result ' + done); } }, 20);\n";

    @Test
    public void webSocketClientTalksToAServer() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        WebSocketServer echo = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onMessage(WebSocket conn, String message) { conn.send("echo:" + message); }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { started.countDown(); }
        };
        echo.start();
        try {
            // Waits for onStart before reading the port and launching the script, so the script
            // never dials a server that is not yet listening. The test fails if this takes more
            // than 10 s.
            assertTrue(started.await(10, TimeUnit.SECONDS));
            // The non-ASCII message checks that text survives send and onMessage intact. The
            // script closes its socket as soon as the echo arrives.
            ScriptRun.run(main, "main.js", "var done = null; var ws = new WebSocket('ws://127.0.0.1:" + echo.getPort() + "');\n"
                    + "ws.onOpen = function () { ws.send('你好'); };\n"
                    + "ws.onMessage = function (m) { done = m; ws.close(); };\n" + WAIT_FOR_DONE);
            assertTrue(ScriptRun.console(), ScriptRun.consoleHas("result echo:你好"));
        } finally {
            // Runs even when an assertion failed, so the server's port and threads do not outlive
            // the test.
            echo.stop();
        }
    }

    @Test
    public void webSocketServerOfAScriptAnswersAClient() throws Exception {
        int port;
        // Opens and at once closes a socket on port 0 only to learn a free port number, which is
        // released again before the script binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The script keeps running while the test acts as its client. before holds the threads
        // that existed when it started and is later handed to awaitScripts.
        Set<Thread> before = ScriptRun.start(main, "main.js", "var done = null; var server = new WebSocketServer(" + port + ");\n"
                + "server.onMessage = function (conn, m) { if (m == 'bye') { done = 'closed'; server.stop(); } else { conn.send('re:' + m); } };\n" + WAIT_FOR_DONE);
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        WebSocketClient client = null;
        // Makes up to 100 attempts, each allowed 1 s to connect and followed by a 100 ms pause on
        // failure, because the script's server may not be listening yet. The loop stops at the
        // first successful handshake.
        for (int i = 0; i < 100 && client == null; i++) {
            WebSocketClient attempt = new WebSocketClient(new URI("ws://127.0.0.1:" + port)) {
                @Override public void onOpen(ServerHandshake handshake) { }
                @Override public void onMessage(String message) { replies.add(message); }
                @Override public void onClose(int code, String reason, boolean remote) { }
                @Override public void onError(Exception ex) { }
            };
            if (attempt.connectBlocking(1, TimeUnit.SECONDS)) {
                client = attempt;
            } else {
                Thread.sleep(100);
            }
        }
        assertTrue("script server not reachable", client != null);
        // hello must come back as re:hello. bye instead makes the script set done and stop its
        // server without replying.
        client.send("hello");
        assertEquals("re:hello", replies.poll(10, TimeUnit.SECONDS));
        client.send("bye");
        // Waits for the script's threads to end before reading the console, since the result line
        // is logged by the script's interval only after its server stops.
        ScriptRun.awaitScripts(before);
        assertTrue(ScriptRun.console(), ScriptRun.consoleHas("result closed"));
    }

    @Test
    public void socketIoClientEmitsListensAndGetsAcks() throws Exception {
        // Local socket.io server on a free port, stopped in finally.
        SocketIoServer server = new SocketIoServer(0);
        server.start();
        try {
            // The script listens for news, then emits news with an ack callback. The asserted line
            // needs three things: the ack carries the sent text, the listener already received
            // that text, and the connection is still open when the ack runs. disconnect is called
            // only after done is built.
            ScriptRun.run(main, "main.js", "var done = null, news = null;\n"
                    + "socketIo.connect('http://127.0.0.1:" + server.getListeningPort() + "');\n"
                    + "socketIo.on('news', function (d) { news = d; });\n"
                    + "socketIo.emit('news', '头条', function (a) { done = 'ack ' + a + ' news ' + news + ' connected ' + socketIo.connected(); socketIo.disconnect(); });\n"
                    + WAIT_FOR_DONE);
            assertTrue(ScriptRun.console(), ScriptRun.consoleHas("result ack 头条 news 头条 connected true"));
        } finally {
            server.stop();
        }
    }
}
