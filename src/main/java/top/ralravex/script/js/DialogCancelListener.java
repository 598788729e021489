/*
 * Dialog cancel listener that passes its shared latch and the cancelled dialog to one of three
 * Dialogs handlers, chosen by a selector fixed at construction.
 */
package top.ralravex.script.js;

import android.content.DialogInterface;

import java.util.concurrent.CountDownLatch;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int selector;
    public final CountDownLatch latch;

    public DialogCancelListener(CountDownLatch latch, int selector) {
        this.selector = selector;
        this.latch = latch;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Selector 0 goes to onInputDismiss and 1 to onShowDismiss. Any other value falls through
        // to countDownOnCancel.
        switch (selector) {
            case 0:
                Dialogs.onInputDismiss(latch, dialog);
                return;
            case 1:
                Dialogs.onShowDismiss(latch, dialog);
                return;
            default:
                Dialogs.countDownOnCancel(latch, dialog);
        }
    }
}
