package app.ui.fragment;

import android.app.Dialog;
import android.view.View;

/**
 * Close buttons inside custom dialog layouts (upgrade-membership, account and reset-password
 * dialogs): a click dismisses the dialog. The kind only tells the call sites apart; every kind
 * dismisses.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int kind;

    public DismissClickListener(Dialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
