/*
 * Checkout for one package passed in through intent extras, offering either QR-code scan payment
 * or in-app Alipay payment. onCreate validates the token and package_id, fills the labels,
 * disables both buttons and queues CashierActionRunnable code 2. startScanPay and startAppPay
 * check their guards, set loading, and queue a CreateOrderRunnable carrying the token and the
 * current expiry. Results come back through onScanOrderResult, onAppOrderError and onAlipayResult.
 * pollOrderStatus blocks in sleeps and re-syncs the account until the membership expiry passes
 * beforeExpiresAt, posting each outcome through handler. scanLoading and appLoading are never both
 * true after a setter call, and cancelled is shared between the main thread and the polling
 * thread.
 */
package top.ralravex.script.ui.home.activity;

import app.task2.TaskRunnable;

import app.payment.OrderResult;

import app.coroutine.AccountUtils;

import membership.CashierLoadRunnable;
import membership.PayConfirmListener;
import membership.PayStatusRunnable;
import membership.CashierActionRunnable;
import membership.CreateOrderRunnable;
import membership.CashierClickListener;

import ui.dispatch.TypedDispatcher;

import androidx.core.view.ViewCompat;

import androidx.appcompat.app.AlertDialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;

import app.effect.BaseActivity;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.auth.ApiResult;
import app.auth.AccountApi;

import top.ralravex.script.R;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.service.alipay.PayResult;

import androidx.activity.EdgeToEdge;

import executor.BackgroundExecutor;

/**
 * 收银台：展示所选充值套餐，可切换扫码支付 / 支付宝 App 支付
 */
public class MembershipPayCashierActivity extends BaseActivity {
    public static final int INITIAL_STATE;

    /**
     * Read from the package_id extra, with 0 when missing. onCreate and both start methods require
     * it to be greater than 0.
     */
    public long packageId;
    public String packageName;
    public String priceDisplay;
    public String durationLine;

    public MaterialButton scanButton;
    public MaterialButton appPayButton;
    public ProgressBar scanProgress;
    public ProgressBar appProgress;
    /**
     * Change these only through the two loading setters, so the progress bars and buttons stay in
     * step.
     */
    public boolean scanLoading;
    public boolean appLoading;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set true when a new order starts and in onDestroy, and cleared only after a 9000 Alipay
     * status. pollOrderStatus reads it to stop early.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    static {
        INITIAL_STATE = 0;
    }

    /**
     * Loading is cleared before the finishing check, so the app button state resets even while the
     * activity closes. result.message must be a String or null, and an empty one falls back to a
     * string resource.
     */
    public static void onAppOrderError(MembershipPayCashierActivity activity, OrderResult result) {
        activity.setAppOrderLoading(false);
        if (!activity.isFinishing()) {
            String message = (String) result.message;
            Toast.makeText(activity, TextUtils.isEmpty(message) ? activity.getString(2131886352) : message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * There are three outcomes: a failure toast, a toast for an empty payload, or a non-cancelable
     * dialog showing a QR code. Scan loading is cleared first in every case.
     */
    public static void onScanOrderResult(MembershipPayCashierActivity activity, OrderResult result, long beforeExpiresAt) {
        activity.setScanOrderLoading(false);
        if (!activity.isFinishing()) {
            if (!result.success) {
                String message = (String) result.message;
                Toast.makeText(activity, TextUtils.isEmpty(message) ? activity.getString(2131886352) : message, Toast.LENGTH_LONG).show();
            } else {
                String data = (String) result.data;
                if (TextUtils.isEmpty(data)) {
                    Toast.makeText(activity, 2131886340, Toast.LENGTH_LONG).show();
                } else {
                    // Removes every double quote. For example, "abc" wrapped in quotes becomes abc
                    // before it is encoded.
                    String content = data.replace("\"", "");
                    ImageView qrView = new ImageView(activity);
                    qrView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    qrView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    Bitmap bitmap = ScriptUtils.createQrCode(600, content);
                    // A null bitmap produces only a toast, with no dialog.
                    if (bitmap == null) {
                        Toast.makeText(activity, 2131886339, Toast.LENGTH_SHORT).show();
                    } else {
                        qrView.setImageBitmap(bitmap);
                        // Posting to the view runs TaskRunnable on the UI thread after the view is
                        // attached and laid out.
                        qrView.post(new TaskRunnable(qrView, 10));
                        // 展示二维码弹窗，不可点外部取消
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
                        builder.setCancelable(false);
                        builder.setTitle(2131886337);
                        builder.setView(qrView);
                        // Hands beforeExpiresAt, the expiry read before the order was created, on
                        // to PayConfirmListener.
                        builder.setPositiveButton(2131886336, new PayConfirmListener(activity, beforeExpiresAt));
                        builder.show();
                    }
                }
            }
        }
    }

    /**
     * Turning app loading on forces scan loading off. Turning it off leaves scan loading as it is.
     */
    private void setAppOrderLoading(boolean loading) {
        appLoading = loading;
        appProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            scanLoading = false;
            scanProgress.setVisibility(View.GONE);
        }
        updateButtonStates();
    }

    /**
     * Mirror of setAppOrderLoading: turning scan loading on clears app loading.
     */
    private void setScanOrderLoading(boolean loading) {
        scanLoading = loading;
        scanProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            appLoading = false;
            appProgress.setVisibility(View.GONE);
        }
        updateButtonStates();
    }

    /**
     * Does nothing when there is no package or a scan order is already loading. While an app order
     * is loading, it shows a toast instead.
     */
    public static void startScanPay(MembershipPayCashierActivity activity) {
        if (activity.packageId > 0L && !activity.scanLoading) {
            if (activity.appLoading) {
                Toast.makeText(activity, 2131886342, Toast.LENGTH_SHORT).show();
            } else {
                activity.appPayButton.jumpDrawablesToCurrentState();
                // Stops any running poll loop before a new order begins.
                activity.cancelled.set(true);
                String token = AccountUtils.getAccountStore(activity).getString("acc_jwt");
                if (TextUtils.isEmpty(token)) {
                    Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    activity.setScanOrderLoading(true);
                    // The expiry is read before the order is created, so a later poll can spot the
                    // extension. The final argument is 1 on this path and 0 on the app path.
                    long expiresAt = AccountUtils.getMembershipExpiresAt(activity);
                    BackgroundExecutor.execute(new CreateOrderRunnable(activity, token, expiresAt, 1));
                }
            }
        }
    }

    /**
     * When the activity is finishing, it only clears loading.
     */
    public static void onAlipayResult(MembershipPayCashierActivity activity, Map map, long beforeExpiresAt) {
        if (activity.isFinishing()) {
            activity.setAppOrderLoading(false);
        } else {
            PayResult result = new PayResult(map);
            // 状态码 9000 以外均按支付未完成处理
            if (!"9000".equals(result.getResultStatus())) {
                activity.setAppOrderLoading(false);
                String memo = result.getMemo();
                // An empty memo falls back to a string resource.
                Toast.makeText(activity, TextUtils.isEmpty(memo) ? activity.getString(2131886330) : memo, Toast.LENGTH_LONG).show();
            } else {
                activity.setAppOrderLoading(false);
                // Both start methods leave cancelled set to true. Without this reset, any
                // pollOrderStatus loop started afterwards would stop at once.
                activity.cancelled.set(false);
                BackgroundExecutor.execute(new CashierLoadRunnable(activity, beforeExpiresAt, 0));
            }
        }
    }

    public static void startAppPay(MembershipPayCashierActivity activity) {
        if (activity.packageId > 0L && !activity.appLoading) {
            if (activity.scanLoading) {
                Toast.makeText(activity, 2131886343, Toast.LENGTH_SHORT).show();
            } else {
                activity.scanButton.jumpDrawablesToCurrentState();
                activity.cancelled.set(true);
                String token = AccountUtils.getAccountStore(activity).getString("acc_jwt");
                if (TextUtils.isEmpty(token)) {
                    Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    activity.setAppOrderLoading(true);
                    long expiresAt = AccountUtils.getMembershipExpiresAt(activity);
                    BackgroundExecutor.execute(new CreateOrderRunnable(activity, token, expiresAt, 0));
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EdgeToEdge is enabled before setContentView.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_pack_pay_cashier);

        View root = findViewById(R.id.cashier_root);
        TypedDispatcher dispatcher = new TypedDispatcher(6);
        ViewCompat.setOnApplyWindowInsetsListener(root, dispatcher);

        // A missing package_id becomes 0, and the check below rejects it.
        packageId = getIntent().getLongExtra("package_id", 0L);
        packageName = getIntent().getStringExtra("package_name");
        priceDisplay = getIntent().getStringExtra("price_display");
        durationLine = getIntent().getStringExtra("duration_line");

        // Rejects a missing login token or a package id that is not positive.
        if (TextUtils.isEmpty(AccountUtils.getAccountStore(this).getString("acc_jwt")) || packageId <= 0) {
            Toast.makeText(this, "参数无效", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.cashier_toolbar);
        toolbar.setNavigationOnClickListener(new CashierClickListener(this, 0));

        TextView tvPackName = findViewById(R.id.cashier_tv_pack_name);
        TextView tvDuration = findViewById(R.id.cashier_tv_duration);
        TextView tvPrice = findViewById(R.id.cashier_tv_price);

        // Missing values show a dash, and an empty duration line hides its row.
        tvPackName.setText(TextUtils.isEmpty(packageName) ? "—" : packageName);
        tvDuration.setText(TextUtils.isEmpty(durationLine) ? "" : durationLine);
        tvDuration.setVisibility(TextUtils.isEmpty(durationLine) ? View.GONE : View.VISIBLE);
        tvPrice.setText(getString(R.string.cashier_price_fmt,
                TextUtils.isEmpty(priceDisplay) ? "—" : priceDisplay));

        scanButton = findViewById(R.id.btn_scan_pay);
        appPayButton = findViewById(R.id.btn_app_pay);
        scanProgress = findViewById(R.id.progress_scan_pay);
        appProgress = findViewById(R.id.progress_app_pay);

        scanButton.setOnClickListener(new CashierClickListener(this, 1));
        appPayButton.setOnClickListener(new CashierClickListener(this, 2));

        // Both buttons start disabled. In this class they are re-enabled only by
        // updateButtonStates, through the loading setters.
        scanButton.setEnabled(false);
        appPayButton.setEnabled(false);
        BackgroundExecutor.execute(new CashierActionRunnable(this, 2));
    }

    @Override
    public final void onDestroy() {
        // Set before super.onDestroy. A poll loop notices it only after its current 2-second
        // sleep, so it can lag by up to one interval.
        cancelled.set(true);
        super.onDestroy();
    }

    /**
     * Each button depends only on its own loading flag. So the other button stays enabled while
     * one order loads, and its start method then shows a toast instead.
     */
    public final void updateButtonStates() {
        scanButton.setEnabled(!scanLoading);
        appPayButton.setEnabled(!appLoading);
    }

    /**
     * Runs for at most 45 × 2000 ms = 90 s. An interrupt restores the interrupt flag and returns
     * without posting anything. A cancel detected right after a sleep also returns silently. If
     * cancelled turns true at the loop condition instead, the loop exits and still posts
     * CashierActionRunnable code 1.
     */
    public final void pollOrderStatus(long beforeExpiresAt) {
        // 每 2 秒同步一次账户，最多 45 次；会员到期时间延后即结束轮询
        for (int i = 0; i < 45 && !cancelled.get(); i++) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (cancelled.get()) {
                return;
            }
            ApiResult synced = AccountApi.syncAccount(getApplicationContext());
            // Among failures, only those for which handleExpiredLogin returns true end the loop.
            // Other failures are retried on the next pass.
            if (!synced.success && AccountUtils.handleExpiredLogin(getApplicationContext(), synced.message)) {
                handler.post(new PayStatusRunnable(this, synced, 0));
                return;
            }
            // All three must hold, and the expiry comparison is strict. For example, with
            // beforeExpiresAt 1000, a synced expiry of 5000 on an active membership posts code 0,
            // while an unchanged 1000 keeps polling.
            if (synced.success
                    && AccountUtils.getMembershipExpiresAt(getApplicationContext()) > beforeExpiresAt
                    && AccountUtils.isMembershipActive(getApplicationContext())) {
                handler.post(new CashierActionRunnable(this, 0));
                return;
            }
        }
        // Reached when all 45 passes finish without success, or when cancelled is seen at the loop
        // condition.
        handler.post(new CashierActionRunnable(this, 1));
    }
}
