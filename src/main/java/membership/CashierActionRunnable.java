/*
 * Runs one of three cashier actions on the payment activity, chosen by kind: finishing with a
 * success toast and an OK result, plainly finishing, or re-syncing the account and posting the
 * outcome to the activity's handler for PayStatusRunnable kind 1 to judge.
 */
package membership;

import android.widget.Toast;

import app.auth.AccountApi;
import app.auth.ApiResult;

import top.ralravex.script.ui.home.activity.MembershipPayCashierActivity;

public final class CashierActionRunnable
implements Runnable {
    public final int kind;
    public final MembershipPayCashierActivity activity;

    public CashierActionRunnable(MembershipPayCashierActivity membershipPayCashierActivity, int n) {
        this.kind = n;
        this.activity = membershipPayCashierActivity;
    }

    @Override
    public final void run() {
        MembershipPayCashierActivity membershipPayCashierActivity = this.activity;
        switch (this.kind) {
            case 0: {
                int n = MembershipPayCashierActivity.INITIAL_STATE;
                // The finishing check stops a second toast or a second finish when the activity is
                // already closing.
                if (membershipPayCashierActivity.isFinishing()) {
                    return;
                }
                Toast.makeText(membershipPayCashierActivity, 2131886354, 0).show();
                // -1 is Activity.RESULT_OK, so the screen that started the cashier sees the
                // payment as completed.
                membershipPayCashierActivity.setResult(-1);
                membershipPayCashierActivity.finish();
                return;
            }
            case 1: {
                int n = MembershipPayCashierActivity.INITIAL_STATE;
                if (membershipPayCashierActivity.isFinishing()) {
                    return;
                }
                membershipPayCashierActivity.finish();
                return;
            }
            default: {
                int n = MembershipPayCashierActivity.INITIAL_STATE;
                // syncAccount returns its ApiResult directly, and the screen update is posted
                // through the handler instead of touching views here.
                ApiResult apiResult = AccountApi.syncAccount(membershipPayCashierActivity.getApplicationContext());
                membershipPayCashierActivity.handler.post(new PayStatusRunnable(membershipPayCashierActivity, apiResult, 1));
                return;
            }
        }
    }
}
