/*
 * Stream pair over a buffered source and sink whose close() does not close the streams directly.
 * Instead, it calls Exchange.complete with true, true and null, leaving the teardown to the
 * exchange.
 */
package net.soltezo;

import socket.SocketStreams;
import stream.BufferedInput;
import stream.BufferedOutput;

public final class ExchangeCloser extends SocketStreams {
    public final Exchange exchange;

    public ExchangeCloser(BufferedInput source, BufferedOutput sink, Exchange exchange) {
        super(source, sink);
        this.exchange = exchange;
    }

    @Override
    public final void close() {
        this.exchange.complete(true, true, null);
    }
}
