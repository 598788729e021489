package app.task2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import top.ralravex.script.js.floatDialogs.FloatDialogs;

/**
 * A button of a float confirm dialog: kind 0 accepts, any other kind rejects; either releases the
 * waiting script thread.
 */
public final class ConfirmCallback implements Runnable {
    public final AtomicBoolean confirmed;
    public final CountDownLatch latch;
    public final int kind;

    public ConfirmCallback(AtomicBoolean confirmed, CountDownLatch latch, int kind) {
        this.confirmed = confirmed;
        this.latch = latch;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            FloatDialogs.acceptConfirm(confirmed, latch);
        } else {
            FloatDialogs.rejectConfirm(confirmed, latch);
        }
    }
}
