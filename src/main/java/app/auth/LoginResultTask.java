/*
 * Applies a login result on the UI thread. It first ends the loading state and re-enables the
 * dialog controls. Then, only if the fragment is still attached, it either saves the session,
 * dismisses the dialog, shows a toast and runs the success callback, or shows an error.
 */
package app.auth;

import app.coroutine.AccountUtils;
import app.coroutine.UiHelper;
import androidx.appcompat.app.AlertDialog;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import androidx.fragment.app.Fragment;

public final class LoginResultTask implements Runnable {
    public final Fragment host;
    public final LoginResult result;
    public final MaterialButton button;
    public final TextView hintView;
    public final TextView errorView;
    public final View rootView;
    public final AlertDialog dialog;
    public final TextView hintView2;
    public final Runnable onSuccess;

    public LoginResultTask(MaterialButton registerButton, AlertDialog dialog, View rootView, TextView hintView, TextView hintView2, Fragment host, LoginResult result, TextView errorView, Runnable onSuccess) {
        this.button = registerButton;
        this.dialog = dialog;
        this.rootView = rootView;
        this.hintView = hintView;
        this.hintView2 = hintView2;
        this.host = host;
        this.result = result;
        this.errorView = errorView;
        this.onSuccess = onSuccess;
    }

    @Override
    public void run() {
        // Loading ends and controls are re-enabled before the attach check, so they recover even
        // when the rest is skipped.
        UiHelper.setButtonLoading(button, false);
        UiHelper.setEnabledAll(dialog, true, rootView, hintView, hintView2);
        if (!host.isAdded()) {
            return;
        }
        // Success needs both the flag and a non-null session; a success flag with a null session
        // takes the error branch.
        if (result.success && result.session != null) {
            // The account is saved before dismissing and before onSuccess runs, so the callback
            // runs after the save.
            AccountUtils.saveAccount(host.requireContext(), result.session);
            dialog.dismiss();
            UiHelper.showToast(host, UiHelper.defaultIfEmpty(result.message, "登录成功"));
            if (onSuccess != null) {
                onSuccess.run();
            }
        } else {
            // Shows the server message, with the fixed failure text passed to defaultIfEmpty for
            // when that message is empty.
            UiHelper.setTextOrHide(errorView, UiHelper.defaultIfEmpty(result.message, "登录失败"));
        }
    }
}
