/*
 * Dialog click listener holding an AtomicBoolean and a CountDownLatch. On each click it hands
 * both, with the dialog and button index, to a Dialogs handler chosen by the selector.
 */
package top.ralravex.script.js;

import android.content.DialogInterface;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FlagLatchClickListener implements DialogInterface.OnClickListener {
    public final int selector;
    /**
     * The flag and latch are held by reference, so the handlers act on the very objects the
     * creator passed in. Whoever else holds them sees the changes.
     */
    public final AtomicBoolean flag;
    public final CountDownLatch latch;

    public FlagLatchClickListener(AtomicBoolean flag, CountDownLatch latch, int selector) {
        this.selector = selector;
        this.flag = flag;
        this.latch = latch;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Selector 0 routes to setTrueAndCountDown. Any other value routes to setFalseAndCountDown.
        switch (selector) {
            case 0:
                Dialogs.setTrueAndCountDown(flag, latch, dialog, which);
                return;
            default:
                Dialogs.setFalseAndCountDown(flag, latch, dialog, which);
        }
    }
}
