/*
 * Validates the registration form on a submit click and, when every check passes, starts a
 * RegisterTask on BackgroundExecutor. The checks run in a fixed order: e-mail, code, password,
 * then the agreement checkbox. The first failure is shown in the error view and ends the click.
 * Before the task starts, the dialog's other controls are disabled and the submit button shows its
 * loading state.
 */
package app.auth;

import top.ralravex.script.R;
import androidx.fragment.app.Fragment;
import executor.BackgroundExecutor;
import androidx.appcompat.app.AlertDialog;
import app.coroutine.AccountUtils;
import app.coroutine.UiHelper;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

public final class VerifyCodeClickListener implements View.OnClickListener {
   public final TextView errorView;
   public final TextInputEditText emailInput;
   public final TextInputEditText codeInput;
   public final TextInputEditText passwordInput;
   public final MaterialCheckBox checkBox;
   public final Fragment fragment;
   public final AlertDialog dialog;
   public final View progressBar;
   public final TextView codeTipView;
   public final MaterialButton sendCodeButton;
   public final TextView tipView;
   public final MaterialButton submitButton;
   public final Runnable callback;

   public VerifyCodeClickListener(TextView errorView, TextInputEditText emailInput, TextInputEditText codeInput, TextInputEditText passwordInput, MaterialCheckBox checkBox, Fragment fragment, AlertDialog dialog, View progressBar, TextView codeTipView, MaterialButton sendCodeButton, TextView tipView, MaterialButton submitButton, Runnable callback) {
      this.errorView = errorView;
      this.emailInput = emailInput;
      this.codeInput = codeInput;
      this.passwordInput = passwordInput;
      this.checkBox = checkBox;
      this.fragment = fragment;
      this.dialog = dialog;
      this.progressBar = progressBar;
      this.codeTipView = codeTipView;
      this.sendCodeButton = sendCodeButton;
      this.tipView = tipView;
      this.submitButton = submitButton;
      this.callback = callback;
   }

   @Override
   public final void onClick(View view) {
      // Clears any previous error before the new checks run.
      UiHelper.setTextOrHide(this.errorView, (CharSequence)null);
      String email = UiHelper.textOf(this.emailInput);
      String code = UiHelper.textOf(this.codeInput);
      String password = UiHelper.textOf(this.passwordInput);
      String error = AccountUtils.validateEmail(email);
      if (error != null) {
         UiHelper.setTextOrHide(this.errorView, error);
      } else {
         String codeError = null;
         // The code passes only if it is exactly six characters after trimming. For example, "
         // 123456 " passes, while "12345" and empty input fail. TextUtils.isEmpty also covers
         // null.
         if (TextUtils.isEmpty(code) || code.trim().length() != 6) {
            codeError = "请输入 6 位邮箱验证码";
         }

         if (codeError != null) {
            UiHelper.setTextOrHide(this.errorView, codeError);
         } else {
            error = AccountUtils.validatePassword(password);
            if (error != null) {
               UiHelper.setTextOrHide(this.errorView, error);
            } else if (!this.checkBox.isChecked()) {
               // The agreement box is checked only after all the field checks pass.
               UiHelper.setTextOrHide(this.errorView, this.fragment.getString(R.string.acc_agree_required));
            } else {
               // Locks the checkbox, the send-code button and the other listed views for the
               // duration of the request.
               UiHelper.setEnabledAll(this.dialog, false, this.progressBar, this.codeTipView, this.sendCodeButton, this.checkBox, this.tipView);
               UiHelper.setButtonLoading(this.submitButton, true);
               // The code is passed on as it was read, without trimming; trimming was used only
               // for the length check.
               BackgroundExecutor.execute(new RegisterTask(this.fragment, email, password, code, this.submitButton, this.dialog, this.progressBar, this.codeTipView, this.sendCodeButton, this.checkBox, this.tipView, this.errorView, this.callback));
            }
         }
      }
   }
}
