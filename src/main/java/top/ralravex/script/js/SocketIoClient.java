package top.ralravex.script.js;

import java.net.URISyntaxException;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * A socket.io client for scripts: connect(url), on(event, fn), emit(event, message[, ack]),
 * disconnect(). Callbacks run in a Rhino Context of the socket's thread (SocketCallback).
 */
public class SocketIoClient {
    private final Scriptable scope;
    private Socket socket;

    public SocketIoClient(Scriptable scope) {
        this.scope = scope;
    }

    public void connect(String url) throws URISyntaxException {
        disconnect();
        socket = IO.socket(url);
        socket.connect();
    }

    public void on(String event, Callable callback) {
        socket.on(event, new SocketCallback(this, callback, 0));
    }

    public void emit(String event, String message) {
        socket.emit(event, message);
    }

    public void emit(String event, String message, Callable ack) {
        socket.emit(event, new Object[]{message}, new SocketCallback(this, ack, 1));
    }

    public boolean connected() {
        return socket != null && socket.connected();
    }

    public void disconnect() {
        if (socket != null) {
            socket.disconnect();
            socket.off();
        }
    }

    /**
     * An event arrived: fn gets the event's arguments.
     */
    public static void handleEvent(SocketIoClient client, Callable callback, Object[] args) {
        ContextFactory.getGlobal().call(cx -> callback.call(cx, client.scope, client.scope, args));
    }

    /**
     * The server acknowledged an emit: fn gets the ack's arguments.
     */
    public static void handleAck(SocketIoClient client, Callable callback, Object[] args) {
        ContextFactory.getGlobal().call(cx -> callback.call(cx, client.scope, client.scope, args));
    }
}
