/*
 * A click handler for the account dialogs, whose behavior is fixed by which constructor built it.
 * Mode 0 checks the email, the 6-character code and the password. It then disables the dialog's
 * controls, shows loading on the register button and runs an AccountRequestTask on
 * BackgroundExecutor. Mode 1 checks only the email and submits a different AccountRequestTask that
 * also carries the checkbox and status view. Several fields hold different types per mode, so
 * onClick's casts rely on the mode matching the constructor used.
 */
package app.auth;

import app.coroutine.AccountUtils;
import app.coroutine.UiHelper;
import androidx.appcompat.app.AlertDialog;
import app.home.ActivationTask;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

import androidx.fragment.app.Fragment;

import executor.BackgroundExecutor;

/**
 * 功能：校验表单输入并在后台发起账号请求
 */
public final class AuthClickListener implements View.OnClickListener {
    /**
     * Set to 0 by the first constructor and 1 by the second; onClick treats every non-zero value
     * as the second branch.
     */
    public final int mode;
	/**
	 * Holds a String message in mode 0 and a TextView in mode 1; a cast against the wrong mode
	 * throws ClassCastException.
	 */
	public final Object extra;
    public final AlertDialog dialog;
    public final View rootView;
    public final TextView errorView;
	public final TextView hintView;
	public final MaterialButton secondaryButton;
    public final TextInputEditText emailInput;
    /**
     * Typed as TextView so it can hold either a code input (mode 0) or the confirm checkbox (mode
     * 1), since MaterialCheckBox is a TextView subclass.
     */
    public final TextView codeInput;
    /**
     * Holds the password input in mode 0 and the status view in mode 1.
     */
    public final TextView passwordInput;
    public final Fragment host;
	public final MaterialButton primaryButton;
	public final Runnable onSuccess;

    /**
     * Builds mode 0, which needs the code and password inputs and a String message.
     */
    public AuthClickListener(
            TextView errorView,
            TextInputEditText emailInput,
            TextInputEditText codeInput,
            TextInputEditText passwordInput,
			AlertDialog dialog,
			View rootView,
            TextView hintView,
            MaterialButton codeButton,
            MaterialButton registerButton,
			Fragment host,
            String message,
			Runnable onSuccess) {
        this.mode = 0;
        this.errorView = errorView;
        this.emailInput = emailInput;
        this.codeInput = codeInput;
        this.passwordInput = passwordInput;
        this.dialog = dialog;
        this.rootView = rootView;
        this.hintView = hintView;
        this.secondaryButton = codeButton;
        this.primaryButton = registerButton;
        this.host = host;
        this.extra=message;
        this.onSuccess=onSuccess;
    }

    /**
     * Builds mode 1, which has no code or password field and stores the checkbox and status view
     * in the codeInput and passwordInput slots.
     */
    public AuthClickListener(
            TextView errorView,
            TextInputEditText emailInput,
            AlertDialog dialog,
            View rootView,
            TextView hintView,
            MaterialButton codeButton,
            MaterialCheckBox registerConfirmCheckBox,
            TextView statusView,
            MaterialButton registerButton,
            Fragment host,
            TextView registerAgreementText,
            ActivationTask onSuccess) {
        this.mode = 1;
        this.errorView = errorView;
        this.emailInput = emailInput;
        this.dialog = dialog;
        this.rootView = rootView;
        this.hintView = hintView;
        this.secondaryButton = codeButton;
        this.codeInput = registerConfirmCheckBox;
        this.passwordInput = statusView;
        this.primaryButton = registerButton;
        this.host = host;
        this.extra = registerAgreementText;
        this.onSuccess = onSuccess;
    }

    @Override
    public void onClick(View v) {
        switch(mode){
            case 0:
                TextView errorView=this.errorView;
                String message=(String)extra;
                AlertDialog dialog=this.dialog;
                View rootView = this.rootView;
                TextView hintView = this.hintView;
                MaterialButton codeButton = this.secondaryButton;
                MaterialButton registerButton = this.primaryButton;
                Fragment host =this.host;
                Runnable onSuccess = this.onSuccess;
                // Clears any previous error first, so a message from an earlier attempt never
                // lingers after a new click.
                UiHelper.setTextOrHide(errorView, null);
                String email = UiHelper.textOf(emailInput);
                String code = UiHelper.textOf((TextInputEditText) codeInput);
                String password = UiHelper.textOf((TextInputEditText) passwordInput);
                // Checks run email, then code, then password; the first failure is shown and the
                // method returns, so only one error appears at a time.
                String emailError = AccountUtils.validateEmail(email);
                if (emailError != null) {
                    UiHelper.setTextOrHide(errorView, emailError);
                    return;
                }
                // Only the trimmed length is checked: " 123456 " passes, "12345" fails, and six
                // letters would also pass.
                String codeError = TextUtils.isEmpty(code) || code.trim().length() != 6
                        ? "请输入 6 位邮箱验证码"
                        : null;
                if (codeError != null) {
                    UiHelper.setTextOrHide(errorView, codeError);
                    return;
                }
                String passwordError = AccountUtils.validatePassword(password);
                if (passwordError != null) {
                    UiHelper.setTextOrHide(errorView, passwordError);
                    return;
                }

                // Controls are disabled before submitting, so further clicks cannot start a second
                // request while one is running.
                UiHelper.setEnabledAll(dialog, false, rootView, hintView, codeButton);
                UiHelper.setButtonLoading(registerButton, true);
                // Email and code are passed as typed, not trimmed, and the request runs off the UI
                // thread.
                BackgroundExecutor.execute(new AccountRequestTask(host,
                        email,
                        password,
                        code,
                        registerButton,
                        dialog,
                        rootView,
                        hintView,
                        codeButton,
                        errorView,
                        message,
                        onSuccess
                ));
                break;
            // Covers mode 1, the email-only request.
            default:
                TextView errorView1=this.errorView;
	            UiHelper.setTextOrHide(errorView1, null);
	            String email1 = UiHelper.textOf(emailInput);
                String emailError1 = AccountUtils.validateEmail(email1);
                if (emailError1 != null) {
	                    UiHelper.setTextOrHide(errorView1, emailError1);
	                    return;
                }

                // The checkbox and status view are disabled as well, so nothing in the dialog can
                // change while the request runs.
                UiHelper.setEnabledAll(this.dialog, false, this.rootView, this.hintView, secondaryButton, (MaterialCheckBox) codeInput, passwordInput);
                UiHelper.setButtonLoading(primaryButton, true);
                // Uses the AccountRequestTask constructor without password or code, casting the
                // mode-1 fields back to their real types.
                BackgroundExecutor.execute(new AccountRequestTask(
	                    this.host,
	                    email1,
                    primaryButton,
                    this.dialog,
                    this.rootView,
                    this.hintView,
                    secondaryButton,
	                    (MaterialCheckBox) codeInput,
	                    passwordInput,
	                    errorView1,
	                    (TextView) extra,
	                    (ActivationTask) this.onSuccess
                ));
                break;
        }
    }
}
