/*
 * Runs one of several background or UI jobs chosen by mode, using four untyped slots that each
 * mode casts to its own types. Mode 0 posts an activation request (token, device id, time in
 * seconds) and hands the parsed reply to the main thread through a Handler. Modes 1 and 2 restore
 * a verification-code button from its stored cooldown and start a countdown kept in a shared
 * one-slot timer array. Mode 3 delegates to a message dialog with a latch, and every other mode,
 * including the 4 set by the second constructor, shows a payment QR dialog.
 */
package app.home;

import app.auth.CodeCountdownTimer;
import app.auth.TimerCancelTask;

import app.coroutine.CodeCooldown;

import okhttp3.Response;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.dispatch.DispatchTask;
import app.dispatch.EmptyClickListener;

import top.ralravex.script.R;
import app.config.RemoteHosts;
import top.ralravex.script.func.HttpRequestsKt;
import top.ralravex.script.js.Dialogs;
import top.ralravex.script.project.Project;
import top.ralravex.script.project.json.RalravexResponse;
import top.ralravex.script.service.ConsoleCode;
import top.ralravex.script.service.QueueService;
import top.ralravex.script.service.alipay.Pay;

public final class ActivationTask implements Runnable {
    /**
     * Selects the branch in run; values 0 to 3 have their own case and anything else falls to the
     * default payment branch.
     */
    public final int mode;
    public final Object owner;
    public final Object token;
    public final Object view;
    public final Object extra;

    /**
     * Slot meaning per mode: for 0, owner is the home fragment, token the activation code, view
     * the API path and extra a main-thread Handler; for 1 and 2, owner is the cancel task, token
     * the fragment, view the button and extra the timer array; for 3, owner is the Dialogs
     * instance, token and view are strings and extra is the latch.
     */
    public ActivationTask(int mode, Object owner, Object token, Object view, Object extra) {
        this.mode = mode;
        this.owner = owner;
        this.token = token;
        this.view = view;
        this.extra = extra;
    }

    /**
     * Fixes mode at 4, which run sends to the default branch; the token comes last here, unlike
     * the general constructor.
     */
    public ActivationTask(Pay owner, ImageView view, Context extra, String token) {
        mode = 4;
        this.owner = owner;
        this.view = view;
        this.extra = extra;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                final String str2 = (String) view;
                final Handler handler = (Handler) extra;
                final ScriptHomeFragment scriptHomeFragment = (ScriptHomeFragment) owner; //目标对象
                final HashMap<String, Object> rmap = new HashMap<>(16); //拼接参数
                final String str = (String) token;
                rmap.put("token", str);
                rmap.put("android_id", Settings.Secure.getString(scriptHomeFragment.requireContext().getContentResolver(), "android_id"));
                // Unix time in seconds by integer division, so 12345678 ms becomes 12345.
                rmap.put("timestamp", System.currentTimeMillis() / 1000);
                try {
                    // The path from view is appended to the project host before resolution; the
                    // call blocks, so this branch has to run off the main thread.
                    final Response response = HttpRequestsKt.postJson(RemoteHosts.resolve(Project.info(scriptHomeFragment.requireContext()).getHost() + str2), new GsonBuilder().create().toJson(rmap));
                    try {
                        final String string = response.body().string();
                        Log.d("debug", "返回接口内容：".concat(string));

                        final Gson gson = new GsonBuilder().create();
                        final RalravexResponse ralravexResponse = gson.fromJson(string, RalravexResponse.class);

                        Log.d("debug", String.valueOf(ralravexResponse.getSuccess()));

                        // Only reached when reading and parsing both succeed; the reply travels
                        // with the token to the main thread.
                        handler.post(new DispatchTask(scriptHomeFragment, ralravexResponse, str, 2));
                    } catch (Throwable th) {
                        if (response != null) {
                            try {
                                response.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                        }
                        throw th;
                    }
                    // On the normal path the response is closed after the reply has been posted.
                    response.close();
                } catch (IOException e) {
                    Log.d("debug", "激活异常：" + e.getMessage());
                    // The dialog is shown from the main thread, which the handler runs on.
                    handler.post(() -> {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(scriptHomeFragment.requireContext(), 0);
                        builder.setMessage("网络异常");
                        builder.setTitle("温馨提示");
                        builder.setPositiveButton("知道了", new EmptyClickListener(1));
                        builder.show();
                    });
                    // The failure is also queued to the console; the return skips the break below.
                    QueueService.queueOffer(scriptHomeFragment.requireContext(), ConsoleCode.CONSOLE, "激活异常：" + e.getMessage());
                    return;
                }
                break;
            case 1:
                ((TimerCancelTask) owner).run();
                Fragment resetPassWordFragment = (Fragment) token;
                // Remaining cooldown under the "reset" key; zero or less means a code can be
                // requested again right away.
                final int i = CodeCooldown.remainingSeconds(resetPassWordFragment.requireContext(), "reset");
                if (i <= 0) {
                    ((MaterialButton) view).setEnabled(true);
                    ((MaterialButton) view).setText(R.string.get_code);
                    return;
                } else {
                    ((MaterialButton) view).setEnabled(false);
                    ((MaterialButton) view).setText(resetPassWordFragment.getString(R.string.code_wait_s, i));
                    ((CountDownTimer[]) extra)[0] = new CodeCountdownTimer(1000L * i, (MaterialButton) view, resetPassWordFragment, (CountDownTimer[]) extra, 1);
                    ((CountDownTimer[]) extra)[0].start();
                    return;
                }
            case 2:
                ((TimerCancelTask) owner).run();
                Fragment registerFragment = (Fragment) token;
                // Same steps as the reset branch, but with the "register" cooldown key and flow
                // flag 0.
                final int i2 = CodeCooldown.remainingSeconds(registerFragment.requireContext(), "register");
                if (i2 <= 0) {
                    ((MaterialButton) view).setEnabled(true);
                    ((MaterialButton) view).setText(R.string.get_code);
                    return;
                } else {
                    ((MaterialButton) view).setEnabled(false);
                    ((MaterialButton) view).setText(registerFragment.getString(R.string.code_wait_s, i2));
                    ((CountDownTimer[]) extra)[0] = new CodeCountdownTimer(1000L * i2, (MaterialButton) view, registerFragment, (CountDownTimer[]) extra, 0);
                    ((CountDownTimer[]) extra)[0].start();
                    return;
                }
            case 3:
                // The token and view strings are passed in that order, with the latch last.
                Dialogs.runMessage((Dialogs) owner, (String) token, (String) view, (CountDownLatch) extra);
                break;
            default:
                // Reached for mode 4 from the second constructor and for any other unknown mode.
                Pay.showQrCodeDialog((Pay) owner, (ImageView) view, (Context) extra, (String) token);
                return;
        }
    }
}
