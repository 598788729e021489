/*
 * Routes cashier screen clicks by kind: 0 closes the activity, 1 starts scan payment, and any
 * other value starts in-app payment, both through static methods of the activity.
 */
package membership;

import android.view.View;

import top.ralravex.script.ui.home.activity.MembershipPayCashierActivity;

public final class CashierClickListener
implements View.OnClickListener {
    public final int kind;
    public final MembershipPayCashierActivity activity;

    public CashierClickListener(MembershipPayCashierActivity membershipPayCashierActivity, int n) {
        this.kind = n;
        this.activity = membershipPayCashierActivity;
    }

    @Override
    public final void onClick(View view) {
        MembershipPayCashierActivity activity = this.activity;
        // Kind 2 and any larger value all fall to app payment.
        switch (this.kind) {
            case 0: {
                int n = MembershipPayCashierActivity.INITIAL_STATE;
                activity.finish();
                return;
            }
            case 1: {
                MembershipPayCashierActivity.startScanPay(activity);
                return;
            }
            default: {
                MembershipPayCashierActivity.startAppPay(activity);
                return;
            }
        }
    }
}
