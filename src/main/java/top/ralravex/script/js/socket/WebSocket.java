/*
 * Wraps a java_websocket client as a Rhino scriptable `WebSocket`. The JS constructor parses the
 * URL and builds an anonymous client whose open, message, close and error events enter a Rhino
 * Context and call script functions, then connects. Scripts register handlers by assigning
 * functions to onOpen, onMessage, onClose or onError, which put diverts into a private map instead
 * of ordinary properties. Each created socket is recorded in a registry keyed by the thread that
 * constructed it, so closeAll and jsStaticFunction_closeAll close only sockets made on the calling
 * thread.
 */
package top.ralravex.script.js.socket;

import android.util.Log;

import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.java_websocket.client.WebSocketClient;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class WebSocket extends ScriptableObject {
    /**
     * Maps each constructing thread to its sockets, and weak keys let a dead thread's entry be
     * dropped. The map is guarded by its own monitor, while each value set is synchronized
     * separately so it can be iterated.
     */
    private static final WeakHashMap<Thread, Set<WebSocket>> INSTANCES = new WeakHashMap<>();
    private WebSocketClient client;
    /**
     * Script handlers keyed by event name, filled only through put; an event with no entry here is
     * silently ignored.
     */
    private final Map<String, Function> callbacks = new HashMap<>();

    private void add() {
        Thread current = Thread.currentThread();
        synchronized (INSTANCES) {
            Set<WebSocket> set = INSTANCES.get(current);
            // An empty set left behind by remove is replaced with a fresh one, so the put below
            // always stores a set holding this socket.
            if (set == null || set.isEmpty()) {
                set = Collections.synchronizedSet(new HashSet<>());
            }
            set.add(this);
            INSTANCES.put(current, set);
        }
    }

    private void remove() {
        Thread current = Thread.currentThread();
        synchronized (INSTANCES) {
            Set<WebSocket> set = INSTANCES.get(current);
            // If nothing is registered for this thread, there is nothing to drop; the set stays in
            // the map even after it becomes empty.
            if (set == null || set.isEmpty()) return;
            set.remove(this);
            INSTANCES.put(current, set);
        }
    }

    private void callCallback(String name, Context cx, Scriptable scope, Object[] args) {
        Function fn = callbacks.get(name);
        if (fn != null) {
            // The handler runs with this wrapper as `this`, so `this.send(...)` inside a handler
            // reaches the same socket.
            fn.call(cx, scope, this, args);
        }
    }

    public static void dispatchCallback(WebSocket server, String name, Context cx, Scriptable scope, Object[] args) {
        server.callCallback(name, cx, scope, args);
    }

    @Override
    public String getClassName() {
        return "WebSocket";
    }

    /**
     * Rhino calls this for `new WebSocket(url)`. args[0] is turned into a string, and a string
     * that URI rejects throws URISyntaxException. Handlers later run against the constructor's
     * top-level scope.
     */
    public static Object jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) throws URISyntaxException {
        String url = args[0].toString();
        WebSocket webSocket = new WebSocket();
        Scriptable scope = getTopLevelScope(ctorObj);
        webSocket.initServer(url, scope);
        return webSocket;
    }

    private void initServer(String url, Scriptable scope) throws URISyntaxException {
        URI serverUri = new URI(url);
        client = new WebSocketClient(serverUri) {

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Event methods run on the library's threads, so each one enters a Context bound
                // to that thread and exits it in finally; onClose hands the script the close code
                // and reason.
                try {
                    Context cx = Context.enter();
                    dispatchCallback(WebSocket.this, "onClose", cx, scope, new Object[]{code, reason});
                } finally {
                    Context.exit();
                }
            }

            @Override
            public void onError(Exception e) {
                try {
                    Context cx = Context.enter();
                    // The script receives only the exception's message, which can be null.
                    dispatchCallback(WebSocket.this, "onError", cx, scope, new Object[]{e.getMessage()});
                } finally {
                    Context.exit();
                }
            }

            @Override
            public void onMessage(String message) {
                try {
                    Log.d("debug", "客户端拿到消息："+message);
                    Context cx = Context.enter();
                    dispatchCallback(WebSocket.this, "onMessage", cx, scope, new Object[]{message});
                } finally {
                    Context.exit();
                }
            }

            @Override
            public void onOpen(ServerHandshake handshake) {
                try {
                    Log.d("debug", "连接成功");
                    Context cx = Context.enter();
                    dispatchCallback(WebSocket.this, "onOpen", cx, scope, new Object[]{});
                } finally {
                    Context.exit();
                }

            }
        };
        // connect starts the handshake on a separate thread and returns; onOpen is delivered later
        // through the callback above.
        client.connect();
        // The socket is registered under the thread running the constructor, which is the key the
        // close methods look up.
        add();
    }

    @Override
    public void put(String name, Scriptable start, Object value) {
        // Only function values under these four names are captured; any other value, including a
        // non-function assigned to onMessage, becomes a normal property.
        if (value instanceof Function &&
                ("onOpen".equals(name) ||
                        "onMessage".equals(name) ||
                        "onClose".equals(name) ||
                        "onError".equals(name))) {
            callbacks.put(name, (Function) value);
        } else {
            super.put(name, start, value);
        }
    }

    // JS 方法：关闭连接
    public void jsFunction_close() {
        if (client != null) {
            client.close();
            // remove looks up the calling thread's set, so the registry entry is dropped only when
            // close runs on the thread that created the socket.
            remove();
        }
    }

    public void jsFunction_send(String message) {
        if (client != null){
            // A message sent before the connection opens or after it closes is dropped without
            // error.
            if (client.isOpen()){
                client.send(message);
            }
        }
    }

    // JS 静态方法：关闭当前线程的所有 WebSocket
    public static void jsStaticFunction_closeAll() {
        Set<WebSocket> set;
        synchronized (INSTANCES) {
            set = INSTANCES.get(Thread.currentThread());
        }
        if (set == null || set.isEmpty()) return;
        // Iterating a synchronized set requires holding its lock.
        synchronized (set) {
            for (WebSocket server : set) {
                server.client.close();
            }
        }
        synchronized (INSTANCES) {
            // After closing, the whole thread entry is removed rather than each socket one by one.
            INSTANCES.remove(Thread.currentThread());
        }
    }

    public static void closeAll(){
        Thread current = Thread.currentThread();
        Set<WebSocket> set;
        synchronized (INSTANCES) {
            set = INSTANCES.get(current);
        }
        if (set == null || set.isEmpty()) return;
        // Java-side counterpart of the static script method; sockets without a client are skipped.
        for (WebSocket server : set) {
            if (server.client!=null){
                server.client.close();
            }
        }
        synchronized (INSTANCES) {
            INSTANCES.remove(Thread.currentThread());
        }
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
