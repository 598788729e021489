/*
 * Dialog click listener that does nothing for any kind. It is used where a button only needs to
 * close the dialog, as in the minimum-comments notice.
 */
package app.dispatch;

import android.content.DialogInterface;

public final class EmptyClickListener implements DialogInterface.OnClickListener {
    private final void noop(DialogInterface d, int x) {

    }

    public final int kind;

    public EmptyClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                break;
            }
            default: {
                break;
            }
        }
    }
}
