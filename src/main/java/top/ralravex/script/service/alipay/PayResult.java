/*
 * Copies resultStatus, result and memo out of a payment result map; PayHandler reads the status
 * and memo, and logs toString on failure.
 */
package top.ralravex.script.service.alipay;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {

        // A null map leaves all three fields null, which PayHandler treats as a failure because
        // null never equals "9000".
        if (rawResult == null) {
            return;
        }
        Log.d("debug", "支付传递数据：");
        Log.d("debug", rawResult.toString());
        // Keys other than these three are ignored, and a missing key leaves its field null.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // With status 9000 and no memo or result, this gives
        // resultStatus={9000};memo={null};result={null}.
        sb.append("resultStatus={").append(resultStatus).append("};");
        sb.append("memo={").append(memo).append("};");
        sb.append("result={").append(result).append("}");
        return sb.toString();
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
