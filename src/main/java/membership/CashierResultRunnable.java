/*
 * Hands an order or payment outcome back to the cashier activity. The untyped result field holds
 * an OrderResult for kind 0, the scan order, and an Alipay result map for any other kind, matching
 * what CreateOrderRunnable posts.
 */
package membership;

import app.payment.OrderResult;

import java.util.Map;

import top.ralravex.script.ui.home.activity.MembershipPayCashierActivity;

public final class CashierResultRunnable
implements Runnable {
    public final int kind;
    public final MembershipPayCashierActivity activity;
    public final Object result;
    public final long packageId;

    public CashierResultRunnable(MembershipPayCashierActivity membershipPayCashierActivity, Object object, long l, int n) {
        this.kind = n;
        this.activity = membershipPayCashierActivity;
        this.result = object;
        this.packageId = l;
    }

    @Override
    public final void run() {
        // The cast must match the kind: a Map under kind 0, or an OrderResult under another kind,
        // throws ClassCastException when run.
        switch (this.kind) {
            case 0: {
                OrderResult orderResult = (OrderResult) this.result;
                long l = this.packageId;
                MembershipPayCashierActivity.onScanOrderResult(this.activity, orderResult, l);
                return;
            }
            default: {
                Map payResult = (Map) this.result;
                long l = this.packageId;
                MembershipPayCashierActivity.onAlipayResult(this.activity, payResult, l);
                return;
            }
        }
    }
}
