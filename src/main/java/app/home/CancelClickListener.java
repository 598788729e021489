package app.home;

import android.content.DialogInterface;

import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * Cancel handler: mode 0 expects a MaterialCheckBox target. Mode 1 was a library piece (zxing
 * CaptureManager's finish listener) that nothing builds; it is kept aside, unchanged, in
 * CancelClickListenerLibrary.java, out of the build.
 */
public final class CancelClickListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final Object target;

    public CancelClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface di) {
        switch (mode) {
            // Cancelling the agreement dialog always leaves the box unticked.
            case 0:
                ((MaterialCheckBox) target).setChecked(false);
                return;
        }
    }
}
