/*
 * Applies an account or payment ApiResult to the cashier screen. Kind 0 shows the result message,
 * or a fallback string, as a long toast and closes the screen. Other kinds follow an account sync:
 * an expired login closes the screen with its message, a successful sync with active membership
 * closes it with an OK result, and any other outcome refreshes the buttons.
 */
package membership;

import android.text.TextUtils;
import android.widget.Toast;

import app.auth.ApiResult;
import app.coroutine.AccountUtils;

import top.ralravex.script.ui.home.activity.MembershipPayCashierActivity;

public final class PayStatusRunnable
implements Runnable {
    public final int kind;
    public final MembershipPayCashierActivity activity;
    public final ApiResult result;

    public PayStatusRunnable(MembershipPayCashierActivity membershipPayCashierActivity, ApiResult apiResult, int n) {
        this.kind = n;
        this.activity = membershipPayCashierActivity;
        this.result = apiResult;
    }

    @Override
    public final void run() {
        ApiResult apiResult = this.result;
        MembershipPayCashierActivity membershipPayCashierActivity = this.activity;
        switch (this.kind) {
            case 0: {
                int n = MembershipPayCashierActivity.INITIAL_STATE;
                // Skipping work while finishing avoids a toast and a second finish on a screen
                // that is already closing.
                if (!membershipPayCashierActivity.isFinishing()) {
                    String message = TextUtils.isEmpty(apiResult.message) ? membershipPayCashierActivity.getString(2131886351) : apiResult.message;
                    Toast.makeText(membershipPayCashierActivity, message, 1).show();
                    membershipPayCashierActivity.finish();
                }
                return;
            }
            default: {
                int n = MembershipPayCashierActivity.INITIAL_STATE;
                if (membershipPayCashierActivity.isFinishing()) {
                    return;
                }
                // Only a failed result whose message handleExpiredLogin accepts ends the screen
                // here; other failures drop through to the button refresh.
                if (!apiResult.success) {
                    String message = apiResult.message;
                    if (AccountUtils.handleExpiredLogin(membershipPayCashierActivity.getApplicationContext(), message)) {
                        // An empty message falls back to the string resource so the toast is never
                        // blank.
                        String string2 = TextUtils.isEmpty(message) ? membershipPayCashierActivity.getString(2131886351) : message;
                        Toast.makeText(membershipPayCashierActivity, string2, 1).show();
                        membershipPayCashierActivity.finish();
                        return;
                    }
                }
                // Success alone is not enough: isMembershipActive must also return true before the
                // screen closes.
                if (apiResult.success && AccountUtils.isMembershipActive(membershipPayCashierActivity.getApplicationContext())) {
                    Toast.makeText(membershipPayCashierActivity, 2131886329, 0).show();
                    // -1 is Activity.RESULT_OK, reporting the purchase back to the screen that
                    // started the cashier.
                    membershipPayCashierActivity.setResult(-1);
                    membershipPayCashierActivity.finish();
                    return;
                }
                // Reached on a failure that is not an expired login, or on success while
                // membership is not yet active.
                membershipPayCashierActivity.updateButtonStates();
                return;
            }
        }
    }
}
