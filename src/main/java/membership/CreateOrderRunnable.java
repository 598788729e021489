/*
 * Creates a membership order on the server and moves its outcome back to the activity's handler.
 * Kind 0 posts to the orders endpoint and, when it gets order text back, runs the Alipay PayTask
 * with it and posts the result map as CashierResultRunnable kind 1. Other kinds post to the scan
 * endpoint and forward the OrderResult as CashierResultRunnable kind 0. The code string is passed
 * to createOrder unchanged.
 */
package membership;

import app.payment.OrderResult;

import okhttp3.MediaType;

import android.os.Handler;
import android.text.TextUtils;

import app.auth.OrderApi;
import app.task2.ActionRunner;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

import top.ralravex.script.ui.home.activity.MembershipPayCashierActivity;

public final class CreateOrderRunnable
implements Runnable {
    public final int kind;
    public final MembershipPayCashierActivity activity;
    public final String code;
    public final long packageId;

    public CreateOrderRunnable(MembershipPayCashierActivity membershipPayCashierActivity, String string2, long l, int n) {
        this.kind = n;
        this.activity = membershipPayCashierActivity;
        this.code = string2;
        this.packageId = l;
    }

    @Override
    public final void run() {
        String code = this.code;
        switch (this.kind) {
            case 0: {
                int n = MembershipPayCashierActivity.INITIAL_STATE;
                MembershipPayCashierActivity activity = this.activity;
                activity.getApplicationContext();
                // The request body takes the package id from the activity's field, while
                // this.packageId only travels on to the result runnable.
                long id = activity.packageId;
                MediaType mediaType = OrderApi.JSON_MEDIA_TYPE;
                HashMap map = new HashMap<>();
                map.put("package_id", id);
                OrderResult orderResult = OrderApi.createOrder("/orders", map, code);
                Handler handler = activity.handler;
                // A failed order and a successful one with an empty payload both fall through to
                // ActionRunner 12 with the OrderResult, so no payment flow starts.
                if (orderResult.success) {
                    String orderInfo = (String) orderResult.payload;
                    if (!TextUtils.isEmpty(orderInfo)) {
                        // payV2 returns only when the Alipay flow ends, and its map is posted to
                        // the handler rather than handled on this thread.
                        Map<String, String> payResult = new PayTask(activity).payV2(orderInfo, true);
                        handler.post(new CashierResultRunnable(activity, payResult, this.packageId, 1));
                        return;
                    }
                }
                handler.post(new ActionRunner(12, activity, orderResult));
                return;
            }
            default: {
                int n = MembershipPayCashierActivity.INITIAL_STATE;
                MembershipPayCashierActivity activity = this.activity;
                activity.getApplicationContext();
                long id = activity.packageId;
                MediaType mediaType = OrderApi.JSON_MEDIA_TYPE;
                HashMap map = new HashMap<>();
                map.put("package_id", id);
                // The scan result goes back unchecked; success or failure is left to
                // onScanOrderResult.
                OrderResult orderResult = OrderApi.createOrder("/orders/scan", map, code);
                activity.handler.post(new CashierResultRunnable(activity, orderResult, this.packageId, 0));
                return;
            }
        }
    }
}
