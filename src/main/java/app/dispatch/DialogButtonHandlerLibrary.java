// Library mode of app.dispatch.DialogButtonHandler, moved aside unchanged.
// Nothing in the app constructs mode 4; it is zxing-android-embedded's CaptureManager finish
// button and needs its internals. This file stays out of the build (<app.excluded> in pom.xml);
// the app modes stay in DialogButtonHandler.java.
package app.dispatch;

import android.content.DialogInterface;

import capture.CaptureHandler;

public final class DialogButtonHandlerLibrary implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public DialogButtonHandlerLibrary(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 4: {
                CaptureHandler captureHandler = (CaptureHandler) this.target;
                // Mode 4 only finishes the capture handler's host activity.
                captureHandler.activity.finish();
                return;
            }
        }
    }
}
