/*
 * Adapts a SocketIoClient and a script Callable to a call(Object[]) listener, sending each call's
 * arguments to either the event handler or the acknowledgement handler.
 */
package top.ralravex.script.js;

import c5.a_2;

import org.mozilla.javascript.Callable;

public final class SocketIoCallback implements a_2 {
    public final Callable callback;
    public final SocketIoClient client;
    public final int kind;

    public SocketIoCallback(SocketIoClient socketIoClient, Callable callable, int kind) {
        this.kind = kind;
        this.client = socketIoClient;
        this.callback = callable;
    }

    @Override
    public final void call(Object[] args) {
        // Kind 0 routes args to handleEvent and every other kind to handleAck, with args passed as
        // received.
        switch (this.kind) {
            case 0:
                SocketIoClient.handleEvent(this.client, this.callback, args);
                return;
            default:
                SocketIoClient.handleAck(this.client, this.callback, args);
                return;
        }
    }
}
