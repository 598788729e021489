/*
 * Answers the pay-confirm dialog: any button it is attached to clears the activity's cancelled
 * flag and queues an order-status poll for the stored package id on BackgroundExecutor.
 */
package membership;

import android.content.DialogInterface;

import top.ralravex.script.ui.home.activity.MembershipPayCashierActivity;

import executor.BackgroundExecutor;

public final class PayConfirmListener
implements DialogInterface.OnClickListener {
    public final MembershipPayCashierActivity activity;
    public final long packageId;

    public PayConfirmListener(MembershipPayCashierActivity membershipPayCashierActivity, long l) {
        this.activity = membershipPayCashierActivity;
        this.packageId = l;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        MembershipPayCashierActivity activity = this.activity;
        // Clearing the flag first means the poll starts with cancelled false, even after an
        // earlier cancel.
        activity.cancelled.set(false);
        BackgroundExecutor.execute(new CashierLoadRunnable(activity, this.packageId, 1));
    }
}
