/*
 * Turns a payment result map posted to this Handler's looper into a PayResult. Status "9000"
 * starts ActionRunnable kind 0 on a new thread; any other status shows the memo in an alert and
 * calls setLock(false, 1).
 */
package top.ralravex.script.service.alipay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

/**
 * 支付处理
 */
class PayHandler extends Handler {
    final Pay pay;

    public PayHandler(Pay pay, Looper looper) {
        super(looper);
        this.pay = pay;
    }

    @Override
    public void handleMessage(Message msg) {
        @SuppressWarnings("unchecked")
        Map<String, String> result = (Map<String, String>) msg.obj;
        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        Log.d("debug", "支付状态：" + resultStatus);
        if (TextUtils.equals(resultStatus, "9000")) {
            // The new thread keeps the 500 ms sleep off this looper's thread.
            new Thread(new ActionRunnable(this, 0)).start();
        } else {
            Log.d("debug", "支付失败，原因：" + payResult);
            Pay.showAlert(pay.activity, payResult.getMemo());
            pay.setLock(false, 1);
            return;
        }
    }
}
