/*
 * Starts a payment whose order string and amount are fixed when the listener is built, so every
 * click pays the same order.
 */
package top.ralravex.script.scriptActivity;

import android.view.View;

import top.ralravex.script.service.alipay.Pay;

public final class PayClickListener implements View.OnClickListener {
    public final PayActivity payActivity;
    public final String orderInfo;
    public final double amount;

    public PayClickListener(PayActivity payActivity, String orderInfo, double amount) {
        this.payActivity = payActivity;
        this.orderInfo = orderInfo;
        this.amount = amount;
    }

    @Override
    public void onClick(View v) {
        // Each click builds a new Pay for the activity.
        new Pay(payActivity).payV2(orderInfo, amount);
    }
}
