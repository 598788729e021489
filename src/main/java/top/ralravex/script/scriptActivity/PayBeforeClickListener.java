/*
 * Handles clicks on the pre-payment screen, choosing what to do by the action code given when the
 * listener is built.
 */
package top.ralravex.script.scriptActivity;

import android.view.View;

import top.ralravex.script.service.alipay.Pay;

public final class PayBeforeClickListener implements View.OnClickListener {
    public final int action;
    public final PayBeforeActivity activity;

    public PayBeforeClickListener(PayBeforeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 0 closes the screen, 1 starts an in-app payment, and any other value starts a scan
        // payment; both read days and moneys at selectedIndex, e.g. index 2 pays days[2] for
        // moneys[2].
        switch (action) {
            case 0 -> activity.finish();
            case 1 -> new Pay(activity).payV2(activity.days.get(activity.selectedIndex).getAsString(), activity.moneys.get(activity.selectedIndex).getAsDouble());
            default -> new Pay(activity).payScanV2(activity, activity.days.get(activity.selectedIndex).getAsString(), activity.moneys.get(activity.selectedIndex).getAsDouble());
        }
    }
}
