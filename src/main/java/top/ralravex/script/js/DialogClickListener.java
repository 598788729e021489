/*
 * Dialog click listener that passes its shared latch, the dialog and the pressed button index to
 * one of three Dialogs handlers, chosen by a selector fixed at construction.
 */
package top.ralravex.script.js;

import android.content.DialogInterface;

import java.util.concurrent.CountDownLatch;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int selector;
    public final CountDownLatch latch;

    public DialogClickListener(CountDownLatch latch, int selector) {
        this.selector = selector;
        this.latch = latch;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Selector 0 goes to countDownOnClick and 1 to onShowClick. Every other value goes to
        // onInputCancelClick. The button index is passed on unchanged.
        switch (selector) {
            case 0:
                Dialogs.countDownOnClick(latch, dialog, which);
                return;
            case 1:
                Dialogs.onShowClick(latch, dialog, which);
                return;
            default:
                Dialogs.onInputCancelClick(latch, dialog, which);
        }
    }
}
