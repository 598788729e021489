/*
 * Handles activation payments through Alipay: payV2 runs the SDK app payment on a new thread, and
 * payScanV2 fetches a QR code URL on a background executor and shows it in a dialog. Both flows
 * first call getToken, which posts the device's Android ID to the server and skips the payment if
 * a token comes back. A static lock flag, changed through setLock, makes both entry points return
 * early while a payment is running, and setLock also toggles a loading view on the main thread.
 * Network calls run on worker threads, and alerts and view changes are posted to the main looper.
 */
package top.ralravex.script.service.alipay;

import app.dispatch.DispatchTask;

import okhttp3.Response;
import okhttp3.ResponseBody;

import app.home.ActivationTask;

import task.LockTask;

import androidx.appcompat.app.AlertDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import executor.BackgroundExecutor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.config.RemoteHosts;

import top.ralravex.script.R;
import top.ralravex.script.func.DialogRunnable;
import top.ralravex.script.func.HttpRequestsKt;
import top.ralravex.script.func.KeyValueStore;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;

public class Pay {
    /**
     * Static, so every Pay instance shares it. payScanV2 and payV2 both return at once while it is
     * true.
     */
    private static boolean lock = false;

    private final Activity activity;

    /**
     * Bound to the main looper, so a result sent from the payment thread in runPayV2Request is
     * handled on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Pay$1(this, Looper.getMainLooper());

    /**
     * Posts the alert to the main thread so worker threads can call it. The listener may be null,
     * as showSimpleAlert passes.
     */
    private static void showAlert(Context context, String s, DialogInterface.OnDismissListener onDismissListener) {
        // 创建一个Handler对象，获取主线程的Looper
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // 在主线程中执行UI操作
        mainHandler.post(new DispatchTask(15, context, s, onDismissListener));
    }

    /**
     * Lets worker code such as getToken and runPayV2Request report results without touching views
     * off the UI thread.
     */
    private static void showAlert(Context context, String s) {
        // 创建一个Handler对象，获取主线程的Looper
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // 在主线程中执行UI操作
        mainHandler.post(new DialogRunnable(context, 2, s));
    }

    public Pay(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the main thread after the QR dialog closes. It checks whether the scan payment
     * activated the device by calling getToken(0) and reports the outcome.
     */
    public static void showPayResult(Pay pay, Context context) {
        if (pay.getToken(0)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, 0);
            alertDialogBuilder.setTitle("温馨提示");
            alertDialogBuilder.setMessage("支付成功");
            alertDialogBuilder.setPositiveButton("确定", null);
            alertDialogBuilder.show();

        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, 0);
            alertDialogBuilder.setTitle("温馨提示");
            alertDialogBuilder.setMessage("支付失败");
            alertDialogBuilder.setPositiveButton("确定", null);
            alertDialogBuilder.show();
        }
        // The scan lock is released after either dialog, whatever the result.
        pay.setLock(false, 0);
    }

    public static void showAlertWithListener(Context context, String msg, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, 0);
        alertDialogBuilder.setTitle("温馨提示");
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton("确定", null);
        alertDialogBuilder.setOnDismissListener(onDismissListener);
        alertDialogBuilder.show();
    }

    /**
     * getWidth is 0 before layout, which is why showQrCodeDialog posts this through the view
     * instead of calling it at once.
     */
    public static void makeViewSquare(ImageView imageView) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = imageView.getWidth();
        imageView.setLayoutParams(params);
    }

    public static void showConfigError(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, 0);
        alertDialogBuilder.setMessage("配置接口请求失败");
        alertDialogBuilder.setPositiveButton("知道了", null);
        alertDialogBuilder.show();
    }

    public static void setLockViewVisibility(Pay pay, boolean visible) {
        pay.activity.findViewById(R.id.lock).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Draws the URL as a QR bitmap of size 300 into the view's background and shows it in a dialog
     * that cannot be cancelled. With a null listener the confirm button just dismisses the dialog,
     * which then triggers the result check.
     */
    public static void showQrCodeDialog(Pay pay, ImageView imageView, Context context, String url) {
        Bitmap bitmap = ScriptUtils.createQrCode(300, url);
        imageView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        imageView.post(new PayCallbackRunnable(imageView, 2));
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, 0);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("请扫码支付\n");
        alertDialogBuilder.setView(imageView);
        alertDialogBuilder.setPositiveButton("支付成功确认", null);
        alertDialogBuilder.setOnDismissListener((dialogInterface) -> {
            // This Handler uses the listener's thread, the main thread. After 1000 ms,
            // PayDispatchRunnable kind 1 calls showPayResult.
            new Handler().postDelayed(new PayDispatchRunnable(1, pay, context), 1000);
        });
        alertDialogBuilder.show();
    }

    /**
     * Worker-thread body of payV2 (PayDispatchRunnable kind 0). If getToken(1) succeeds, no order
     * is made. Otherwise it posts the map as JSON to createOrder, takes data.params as the order
     * string and passes it to PayTask.payV2, which blocks until the SDK returns. A non-2xx status,
     * a missing key or any other exception ends in a failure alert.
     */
    public static void runPayV2Request(Pay pay, HashMap map) {
        if (pay.getToken(1)) {
            pay.setLock(false, 1);
            return;
        }
        boolean issuccess;
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        String data = gson.toJson(map);

        Log.d("debug", "开始请求createOrder接口：" + Project.info(pay.activity).getHost() + ScriptUtils.getApiUrl(pay.activity, "createOrder"));
        Log.d("debug", map.toString());

        // try-with-resources closes the response on every path, including the exception thrown for
        // a non-success status.
        try (Response response = HttpRequestsKt.postJson(RemoteHosts.resolve(Project.info(pay.activity).getHost() + ScriptUtils.getApiUrl(pay.activity, "createOrder")), data)) {
            issuccess = response.isSuccessful();
            ResponseBody body = response.body();
            if (!issuccess) {
                // The body is read here only for the message. Because a body can be consumed once,
                // the success path reads it separately below.
                throw new Exception("服务端生成支付参数失败：" + response.message() + "；返回内容：" + body.string());
            }
            String bodystr = body.string();
            Log.d("debug", "服务端返回结果2：" + bodystr);
            JSONObject jsonObject = new JSONObject(bodystr);
            // getJSONObject and getString throw JSONException when the key is missing, and the
            // catch below reports it.
            JSONObject jsonDataObject = jsonObject.getJSONObject("data");
            String orderInfo = jsonDataObject.getString("params");
            Log.d("debug", "orderInfo:" + orderInfo);
            PayTask alipay = new PayTask(pay.activity);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("debug", "支付宝回调结果：" + result.toString());
            Message msg = new Message();
            msg.obj = result;
            // Pay$1 receives this on the main thread and chooses between the token retry and the
            // failure alert.
            pay.mHandler.sendMessage(msg);
        } catch (Exception e) {
            Log.d("debug", "支付失败，原因：" + e.getMessage());
            showAlert(pay.activity, "支付失败，原因：" + e.getMessage());
        }
    }

    public static void showSimpleAlert(Context context, String msg) {
        showAlert(context, msg, null);
    }

    public static void showActivityAlert(Activity activity, String msg) {
        showAlert(activity, msg);
    }

    public static Activity getActivity(Pay pay) {

        return pay.activity;
    }

    /**
     * Clears the type-1 lock. Pay$1 calls it when the SDK result is not a success.
     */
    public static void releasePayLock(Pay pay) {
        pay.setLock(false, 1);
    }


    /**
     * @param lock 设置锁定状态
     * @param type 0为扫码支付，1为支付宝支付
     */
    private void setLock(boolean lock, int type) {
        // The flag changes at once, before the posted view update runs, so a payScanV2 or payV2
        // call made right after sees the new state.
        Pay.lock = lock;

        // 获取配置
        JsonElement element = ScriptUtils.getConfigValue(activity, "payList");
        // When payList.switch is true, each payment type has its own lock view: lock1 for scan and
        // lock2 for app pay. A missing or non-object payList, or a false switch, falls through to
        // LockTask.
        if (element != null && element.isJsonObject()) {
            JsonObject payListObject = element.getAsJsonObject();
            JsonElement switchElement = payListObject.get("switch");
            if (switchElement != null && switchElement.isJsonPrimitive() && switchElement.getAsBoolean()) {
                // The lambda reads the parameter lock, not the static field, so a later setLock
                // call cannot change what this posted update shows.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (type == 1) {
                        activity.findViewById(R.id.lock2).setVisibility(lock ? View.VISIBLE : View.GONE);
                    } else {
                        activity.findViewById(R.id.lock1).setVisibility(lock ? View.VISIBLE : View.GONE);
                    }
                });
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(new LockTask(this, lock, 5));
    }

    /**
     * Asks the server for a token, keyed only by the Android ID. On a 2xx response with data.token
     * it stores the token and token_time, shows an activation alert and returns true. Any failure
     * returns false. The lock for the given type is set while the request runs and released on
     * both paths.
     */
    public boolean getToken(int type) {
        setLock(true, type);
        boolean issuccess;
        String token;
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        HashMap map = new HashMap();
        map.put("android_id", ScriptUtils.getAndroidId(this.activity));

        String data = gson.toJson(map);
        Log.d("debug", "getToken开始请求");
        try (Response response = HttpRequestsKt.postJson(RemoteHosts.resolve(Project.info(this.activity).getHost() + ScriptUtils.getApiUrl(this.activity, "getToken")), data)) {
            issuccess = response.isSuccessful();
            Log.d("debug", "getToken返回内容：" + issuccess);
            if (!issuccess) {
                throw new Exception("服务端生成支付参数失败：" + response.message());
            }

            String bodystr = response.body().string();
            Log.d("debug", "服务端返回结果长度：" + bodystr.length());
            JSONObject jsonObject = new JSONObject(bodystr);
            JSONObject jsonDataObject = jsonObject.getJSONObject("data");
            token = jsonDataObject.getString("token");
            new KeyValueStore(this.activity, "").putString("token", token);
            // token_time is passed as the raw value from the JSON data object, whatever type the
            // server sent.
            new KeyValueStore(this.activity, "").putObject(jsonDataObject.get("token_time"), "token_time");

            showAlert(this.activity, "激活成功");

            Log.d("debug", "token已保存");
            setLock(false, type);
            return true;
        } catch (Exception e) {
            Log.d("debug", "激活失败：" + e.getMessage());
            Log.d("debug", "取消加载");
            setLock(false, type);
        }


        return false;
    }

    /**
     * Scan-code flow. On a background executor it tries getToken(0) first and posts a createOrder
     * request of type scan only when that fails. A response with code 0 supplies data.url, which
     * is posted to the main thread with ActivationTask. An empty URL releases the lock, and an IO
     * or runtime error also shows the config error dialog.
     */
    public void payScanV2(Context context, final String goodsName, final double totalAmount) {
        if (lock) {
            return;
        }
        setLock(true, 0);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        BackgroundExecutor.execute(() -> {
            try {
                // A device that already gets a token needs no payment, so no order is created.
                boolean result = getToken(0);
                if (result) {
                    setLock(false, 0);
                    return;
                }

                HashMap map = new HashMap();
                map.put("android_id", ScriptUtils.getAndroidId(activity));

                map.put("goods_name", goodsName);
                map.put("total_amount", totalAmount);
                map.put("type", "scan");


                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                String data = gson.toJson(map);

                Log.d("debug", "开始请求createOrder接口：" + Project.info(activity).getHost() + ScriptUtils.getApiUrl(activity, "createOrder"));
                Log.d("debug", map.toString());

                // Stays empty unless the response code is 0, and the check below treats empty as
                // failure.
                String url = "";

                try (Response response = HttpRequestsKt.postJson(RemoteHosts.resolve(Project.info(activity).getHost() + ScriptUtils.getApiUrl(activity, "createOrder")), data)) {
                    String responseString = response.body().string();
                    Log.d("debug", "返回数据：" + responseString);
                    // Malformed JSON throws JsonSyntaxException, and a missing code field gives a
                    // null get and a NullPointerException. Both are RuntimeExceptions caught
                    // below.
                    JsonObject jsonObject = JsonParser.parseString(responseString).getAsJsonObject();
                    if (jsonObject.get("code").getAsInt() == 0) {
                        JsonObject configObject = jsonObject.get("data").getAsJsonObject();
                        Log.d("debug", "配置数据：" + configObject);
                        Log.d("debug", "二维码" + configObject.get("url"));
                        // replace strips any double quotes left inside the string value before it
                        // is encoded as a QR code.
                        url = configObject.get("url").getAsString().replace("\"", "");
                    }
                }

                boolean finalIsSuccess = !url.isEmpty();
                if (!finalIsSuccess) {
                    setLock(false, 0);
                    return;
                }

                new Handler(Looper.getMainLooper()).post(new ActivationTask(this, imageView, context, url));

            } catch (IOException | RuntimeException e) {
                // Kind 1 shows the config-request failure dialog on the main thread.
                new Handler(Looper.getMainLooper()).post(new PayCallbackRunnable(context, 1));
                setLock(false, 0);
            }
        });


    }

    /**
     * 支付宝支付业务
     */
    public void payV2(String goodsName, double totalAmount) {
        Log.d("debug", "开始支付");
        HashMap map = new HashMap<>();
        map.put("android_id", ScriptUtils.getAndroidId(activity));
        map.put("goods_name", goodsName);
        map.put("total_amount", totalAmount);
        if (lock) {
            return;
        }
        // Type 1 selects the lock2 view when payList.switch is on.
        setLock(true, 1);

        // Runs on a new thread because the HTTP call and PayTask.payV2 both block.
        Runnable payRunnable = new PayDispatchRunnable(0, this, map);
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Creates a PayTask only to read the SDK version string and show it.
     */
    public void showSdkVersion(View v) {
        PayTask payTask = new PayTask(activity);
        String version = payTask.getVersion();
        showAlert(this.activity, "SDK版本号是：" + version);
    }
}
