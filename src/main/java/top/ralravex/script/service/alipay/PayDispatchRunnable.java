/*
 * Runnable that carries a Pay target and one argument and chooses the action by kind. Kind 0 runs
 * the app payment request with a HashMap argument, and kind 1 shows the scan payment result with a
 * Context argument. Any other kind does nothing.
 */
package top.ralravex.script.service.alipay;

import android.content.Context;

import java.util.HashMap;

public final /* synthetic */ class PayDispatchRunnable implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object target;
    public final /* synthetic */ Object arg;

    public /* synthetic */ PayDispatchRunnable(int i2, Object obj, Object obj2) {
        this.kind = i2;
        this.target = obj;
        this.arg = obj2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Pay.runPayV2Request((Pay) this.target, (HashMap) this.arg);
                return;
            case 1:
                Pay.showPayResult((Pay) this.target, (Context) this.arg);
                return;
        }
    }
}
