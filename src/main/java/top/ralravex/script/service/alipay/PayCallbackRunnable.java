/*
 * A single Runnable that runs one of three Pay callbacks chosen by kind. Kind 0 retries the token
 * after a delay for a Pay$1 target, kind 1 shows the config error for a Context, and any other
 * value squares an ImageView. The target must match the kind, or the cast throws
 * ClassCastException.
 */
package top.ralravex.script.service.alipay;

import android.content.Context;
import android.widget.ImageView;

public final /* synthetic */ class PayCallbackRunnable implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object target;

    public /* synthetic */ PayCallbackRunnable(Object obj, int i2) {
        this.kind = i2;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Pay$1.retryTokenAfterDelay((Pay$1) this.target);
                return;
            case 1:
                Pay.showConfigError((Context) this.target);
                return;
            default:
                Pay.makeViewSquare((ImageView) this.target);
        }
    }
}
