/*
 * Applies a registration result on the UI thread, in the same order as the login result handler.
 * It first stops the button's loading state and re-enables the dialog, hint, code button, checkbox
 * and status view. If the fragment is still attached, it then either saves the returned session
 * and closes the dialog with a toast and callback, or shows the failure text.
 */
package app.auth;

import app.coroutine.AccountUtils;
import app.coroutine.UiHelper;
import androidx.appcompat.app.AlertDialog;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

import androidx.fragment.app.Fragment;

public final class RegisterResultTask implements Runnable {
    public final TextView statusView;
    public final MaterialButton codeButton;
    public final MaterialCheckBox registerConfirmCheckBox;
    public final MaterialButton button;
    public final TextView hintView;
    public final TextView errorView;
    public final View rootView;
    public final AlertDialog dialog;
    public final Fragment host;
    public final LoginResult result;
    public final Runnable onSuccess;

    public RegisterResultTask(MaterialButton registerButton, AlertDialog dialog, View rootView, TextView hintView, MaterialButton codeButton, MaterialCheckBox registerConfirmCheckBox, TextView statusView, Fragment host, LoginResult result, TextView errorView, Runnable onSuccess) {
        this.button = registerButton;
        this.dialog = dialog;
        this.rootView = rootView;
        this.hintView = hintView;
        this.codeButton = codeButton;
        this.registerConfirmCheckBox = registerConfirmCheckBox;
        this.statusView = statusView;
        this.host = host;
        this.result = result;
        this.errorView = errorView;
        this.onSuccess = onSuccess;
    }

    @Override
    public void run() {
        // Runs before the attach check, so the dialog's controls are unlocked even when the
        // fragment has gone.
        UiHelper.setButtonLoading(button, false);
        UiHelper.setEnabledAll(dialog, true, rootView, hintView, codeButton, registerConfirmCheckBox, statusView);
        // After detach there is no context for saving or toasts, so the result is dropped.
        if (!host.isAdded()) {
            return;
        }
        // A session is required as well as the success flag; without one, the error branch runs.
        if (result.success && result.session != null) {
            // Saving comes before dismiss and onSuccess, so the callback runs after the account is
            // stored.
            AccountUtils.saveAccount(host.requireContext(), result.session);
            dialog.dismiss();
            UiHelper.showToast(host, UiHelper.defaultIfEmpty(result.message, "注册成功"));
            if (onSuccess != null) {
                onSuccess.run();
            }
        } else {
            // The server message is shown unless empty, in which case the fixed
            // registration-failure text is passed to defaultIfEmpty.
            UiHelper.setTextOrHide(errorView, UiHelper.defaultIfEmpty(result.message, "注册失败"));
        }
    }
}
