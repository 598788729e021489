// Library branch of app.home.CancelClickListener, moved aside unchanged:
// mode 1 is zxing-android-embedded CaptureManager's finish-on-cancel listener. Nothing in the app
// builds a CancelClickListener with it. This file stays out of the build (<app.excluded> in
// pom.xml); mode 0 keeps its number in CancelClickListener.java.
package app.home;

import android.content.DialogInterface;

import capture.CaptureHandler;

final class CancelClickListenerLibrary {
    public int mode;
    public Object target;

    public final void onCancel(DialogInterface di) {
        switch (mode) {
            default:
                ((CaptureHandler) target).activity.finish();
                return;
        }
    }
}
