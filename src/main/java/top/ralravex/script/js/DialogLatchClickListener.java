/*
 * Handles a dialog button press by passing the dialog, the button index, a shared AtomicBoolean
 * and a CountDownLatch to a Dialogs helper, so the thread waiting on that latch can read the flag.
 */
package top.ralravex.script.js;

import android.content.DialogInterface;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DialogLatchClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AtomicBoolean cancelled;
    public final CountDownLatch latch;

    public DialogLatchClickListener(AtomicBoolean cancelled, CountDownLatch latch, int kind) {
        this.kind = kind;
        this.cancelled = cancelled;
        this.latch = latch;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only kind 0 routes to setTrueAndCountDown; every other value, such as 1 or -5, routes to
        // setFalseAndCountDown.
        switch (this.kind) {
            case 0:
                Dialogs.setTrueAndCountDown(cancelled, latch, dialog, which);
                break;
            default:
                Dialogs.setFalseAndCountDown(cancelled, latch, dialog, which);
        }
    }
}
