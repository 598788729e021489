/*
 * Carries a package id into the activity's order-status poll so the poll can run as a Runnable,
 * for example on BackgroundExecutor as PayConfirmListener does with kind 1.
 */
package membership;

import top.ralravex.script.ui.home.activity.MembershipPayCashierActivity;

public final class CashierLoadRunnable
implements Runnable {
    public final int kind;
    public final MembershipPayCashierActivity activity;
    public final long packageId;

    public CashierLoadRunnable(MembershipPayCashierActivity membershipPayCashierActivity, long l, int n) {
        this.kind = n;
        this.activity = membershipPayCashierActivity;
        this.packageId = l;
    }

    @Override
    public final void run() {
        long l = this.packageId;
        MembershipPayCashierActivity membershipPayCashierActivity = this.activity;
        // Both kinds call pollOrderStatus with the same id, so the kind value does not change what
        // runs.
        switch (this.kind) {
            case 0: {
                int n = MembershipPayCashierActivity.INITIAL_STATE;
                membershipPayCashierActivity.pollOrderStatus(l);
                return;
            }
            default: {
                int n = MembershipPayCashierActivity.INITIAL_STATE;
                membershipPayCashierActivity.pollOrderStatus(l);
                return;
            }
        }
    }
}
