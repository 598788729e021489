/*
 * Main-thread handler that receives the Alipay SDK result map sent by Pay's payment thread. When
 * the status is 9000 it starts a new thread that waits 500 ms and then asks for the token. On any
 * other status it shows the SDK memo and releases the app-pay lock.
 */
package top.ralravex.script.service.alipay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

class Pay$1 extends Handler {
    final Pay pay;

    public Pay$1(Pay pay, Looper looper) {
        super(looper);
        this.pay = pay;
    }

    @Override
    public void handleMessage(Message msg) {
        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
        PayResult payResult = new PayResult((Map<String, String>) msg.obj);

        String resultStatus = payResult.getResultStatus();
        Log.d("debug", "支付状态：" + resultStatus);
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
            new Thread(new PayCallbackRunnable(this, 0)).start();
        } else {
            Log.d("debug", "支付失败，原因：" + payResult);
            // The alert and the lock release both happen here, so the user can start another payV2
            // call after a failed one.
            Pay.showActivityAlert(Pay.getActivity(pay), payResult.getMemo());
            Pay.releasePayLock(pay);
        }
    };

    /**
     * Runs on the thread that handleMessage starts, so the 500 ms sleep never blocks the main
     * looper. An interruption is rethrown unchecked, and the result of getToken is ignored.
     */
    public static void retryTokenAfterDelay(Pay$1 pay$1) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException throwable) {
            throw new RuntimeException(throwable);
        }
        pay$1.pay.getToken(0);
    }
}
