/*
 * Handles the two submit buttons of the account dialogs, chosen by mode. Mode 1 checks the e-mail
 * and password and starts a login, while mode 0 checks only the e-mail and asks for a
 * password-reset code. Each click clears the error view and validates through AccountUtils; on the
 * first failure it shows that message and stops. When the input passes, it disables the dialog's
 * views, puts the pressed button into its loading state and hands an AuthRequestTask to
 * BackgroundExecutor. That task's result step later turns the same controls back on.
 */
package app.auth;

import androidx.fragment.app.Fragment;
import executor.BackgroundExecutor;
import androidx.appcompat.app.AlertDialog;
import app.home.ActivationTask;
import app.coroutine.AccountUtils;
import app.coroutine.UiHelper;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class CredentialSubmitListener implements View.OnClickListener {
   public final int mode;
   public final TextView errorView;
   public final TextInputEditText emailInput;
   /**
    * Holds the password field in mode 1 and the send-code button in mode 0.
    */
   public final TextView passwordInput;
   public final AlertDialog dialog;
   public final View progressBar;
   public final TextView tipView;
   public final TextView codeTipView;
   public final MaterialButton submitButton;
   public final Fragment fragment;
   public final Runnable callback;

   /**
    * Builds mode 0, the send-code click; the send button is kept in passwordInput.
    */
   public CredentialSubmitListener(TextView errorView, TextInputEditText emailInput, AlertDialog dialog, View progressBar, TextView tipView, MaterialButton submitButton, MaterialButton sendButton, Fragment fragment, TextView codeTipView, ActivationTask callback) {
      this.mode = 0;
      this.errorView = errorView;
      this.emailInput = emailInput;
      this.dialog = dialog;
      this.progressBar = progressBar;
      this.tipView = tipView;
      this.submitButton = submitButton;
      this.passwordInput = sendButton;
      this.fragment = fragment;
      this.codeTipView = codeTipView;
      this.callback = callback;
   }

   /**
    * Builds mode 1, the login click.
    */
   public CredentialSubmitListener(TextView errorView, TextInputEditText emailInput, TextInputEditText passwordInput, AlertDialog dialog, View progressBar, TextView tipView, TextView codeTipView, MaterialButton submitButton, Fragment fragment, Runnable callback) {
      this.mode = 1;
      this.errorView = errorView;
      this.emailInput = emailInput;
      this.passwordInput = passwordInput;
      this.dialog = dialog;
      this.progressBar = progressBar;
      this.tipView = tipView;
      this.codeTipView = codeTipView;
      this.submitButton = submitButton;
      this.fragment = fragment;
      this.callback = callback;
   }

   @Override
   public final void onClick(View view) {
      TextView passwordInput = this.passwordInput;
      TextInputEditText emailInput = this.emailInput;
      switch(this.mode) {
      case 1: {
         TextView errorView = this.errorView;
         // Clears any earlier error so only the outcome of this click is shown.
         UiHelper.setTextOrHide(errorView, (CharSequence)null);
         String email = UiHelper.textOf(emailInput);
         String password = UiHelper.textOf((TextInputEditText)passwordInput);
         // The e-mail is checked before the password, and only the first error is shown.
         String error = AccountUtils.validateEmail(email);
         if (error != null) {
            UiHelper.setTextOrHide(errorView, error);
         } else {
            error = AccountUtils.validatePassword(password);
            if (error != null) {
               UiHelper.setTextOrHide(errorView, error);
            } else {
               TextView tipView = this.tipView;
               TextView codeTipView = this.codeTipView;
               // Disables the listed views until the login result step turns them back on.
               UiHelper.setEnabledAll(this.dialog, false, this.progressBar, tipView, codeTipView);
               MaterialButton submitButton = this.submitButton;
               UiHelper.setButtonLoading(submitButton, true);
               // The argument order matches the login constructor of AuthRequestTask, which runs
               // as mode 0.
               BackgroundExecutor.execute(new AuthRequestTask(this.fragment, email, password, submitButton, this.dialog, this.progressBar, tipView, codeTipView, errorView, this.callback));
            }
         }
         break;
      }
      default: {
         TextView errorView = this.errorView;
         UiHelper.setTextOrHide(errorView, (CharSequence)null);
         String email = UiHelper.textOf(emailInput);
         String error = AccountUtils.validateEmail(email);
         if (error != null) {
            UiHelper.setTextOrHide(errorView, error);
         } else {
            TextView tipView = this.tipView;
            MaterialButton submitButton = this.submitButton;
            UiHelper.setEnabledAll(this.dialog, false, this.progressBar, tipView, submitButton);
            // This send button becomes AuthRequestTask's submitButton, and the reset button takes
            // its send-code slot, so the result step stops loading on the same button that starts
            // it here.
            MaterialButton sendButton = (MaterialButton)passwordInput;
            UiHelper.setButtonLoading(sendButton, true);
            ActivationTask countdown = (ActivationTask)this.callback;
            // Starts the reset-code request as mode 1 of AuthRequestTask. The countdown task runs
            // later, and only if the send succeeds.
            BackgroundExecutor.execute(new AuthRequestTask(this.fragment, email, sendButton, this.dialog, this.progressBar, tipView, submitButton, errorView, this.codeTipView, countdown));
         }
      }
      }

   }
}
