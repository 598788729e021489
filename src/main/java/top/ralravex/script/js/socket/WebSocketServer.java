/*
 * Exposes a java_websocket server to Rhino scripts as `WebSocketServer`. The constructor binds a
 * port and builds an anonymous server whose start, open, message, close and error events enter a
 * Rhino Context and invoke script handlers, then starts it. Handlers are assigned as onStart,
 * onOpen, onMessage, onClose or onError properties, and put captures them in a private map. Every
 * started server goes into one process-wide set, so jsStaticFunction_stopAll stops servers created
 * on any thread.
 */
package top.ralravex.script.js.socket;

import android.util.Log;

import org.java_websocket.handshake.ClientHandshake;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.java_websocket.WebSocket;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class WebSocketServer extends ScriptableObject {
    /**
     * Shared across threads: synchronizedSet guards single add and remove calls, and stopAll holds
     * its lock while iterating.
     */
    private static final Set<WebSocketServer> INSTANCES = Collections.synchronizedSet(new HashSet<>());
    private org.java_websocket.server.WebSocketServer server;
    private final Map<String, Function> callbacks = new HashMap<>();

    @Override
    public String getClassName() {
        return "WebSocketServer";
    }

    public static WebSocketServer jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
        // args[0] must be a JS number. A fractional port is truncated, so 8080.9 becomes 8080, and
        // a value of any other type fails the cast.
        int port = ((Number) args[0]).intValue();
        WebSocketServer webSocket = new WebSocketServer();
        Scriptable scope = getTopLevelScope(ctorObj);
        webSocket.initServer(port, scope);
        return webSocket;
    }

    private void initServer(int port, Scriptable scope) {
        server = new org.java_websocket.server.WebSocketServer(new InetSocketAddress(port)) {

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                // Each event runs on a library thread, entering a Context there and exiting it in
                // finally; connection events pass the library's connection object to the script as
                // the first argument.
                try {
                    Context cx = Context.enter();
                    dispatchCallback(WebSocketServer.this, "onOpen", cx, scope, new Object[]{});
                } finally {
                    Context.exit();
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                try {
                    Context cx = Context.enter();
                    // The script receives conn, the close code, the reason and whether the remote
                    // side closed.
                    dispatchCallback(WebSocketServer.this, "onClose", cx, scope, new Object[]{conn, code, reason, remote});
                } finally {
                    Context.exit();
                }
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                Log.d("debug", "内置消息："+message);
                try {
                    Context cx = Context.enter();
                    dispatchCallback(WebSocketServer.this, "onMessage", cx, scope, new Object[]{conn, message});
                } finally {
                    Context.exit();
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                try {
                    Context cx = Context.enter();
                    // After the connection, only the exception message is passed on.
                    dispatchCallback(WebSocketServer.this, "onError", cx, scope, new Object[]{conn, ex.getMessage()});
                } finally {
                    Context.exit();
                }
            }

            @Override
            public void onStart() {
                try {
                    Context cx = Context.enter();
                    dispatchCallback(WebSocketServer.this, "onStart", cx, scope, new Object[]{});
                } finally {
                    Context.exit();
                }
            }
        };
        // start launches the server on its own thread and returns; onStart signals once it is
        // running.
        server.start();
        INSTANCES.add(this);
    }

    private void callCallback(String name, Context cx, Scriptable scope, Object[] args) {
        Log.d("debug", "返回的方法："+Arrays.toString(args));
        Function fn = callbacks.get(name);
        if (fn != null) {
            // `this` in the handler is the script-visible wrapper, not the library server.
            fn.call(cx, scope, this, args);
        }
    }

    public static void dispatchCallback(WebSocketServer server, String name, Context cx, Scriptable scope, Object[] args) {
        server.callCallback(name, cx, scope, args);
    }

    @Override
    public void put(String name, Scriptable start, Object value) {
        // Same capture rule as the client plus onStart; a non-function value or any other name
        // falls through to an ordinary property.
        if (value instanceof Function &&
                ("onOpen".equals(name) ||
                        "onMessage".equals(name) ||
                        "onClose".equals(name) ||
                        "onStart".equals(name) ||
                        "onError".equals(name))) {
            callbacks.put(name, (Function) value);
            Log.d("debug", "设置方法："+name);
        } else {
            super.put(name, start, value);
        }
    }

    // JS 方法：关闭服务器
    public void jsFunction_stop() throws InterruptedException {
        if (server != null) {
            // stop waits for the library's threads to finish and may throw InterruptedException,
            // which propagates out of the script call.
            server.stop();
            INSTANCES.remove(this);
        }
    }

    // JS 静态方法：关闭所有 WebSocketServer
    public static void jsStaticFunction_stopAll() {
        Set<WebSocketServer> set = INSTANCES;
        // The lock is held while every server is stopped and the set is cleared, so no add or
        // remove can interleave; an interrupted stop is ignored and the loop moves on.
        synchronized (set) {
            for (WebSocketServer server : set) {
                try {
                    server.server.stop();
                } catch (InterruptedException ignored) {
                }
            }
            INSTANCES.clear();
        }
    }
}
