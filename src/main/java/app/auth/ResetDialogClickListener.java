/*
 * Handles the links between the account dialogs, and every mode first dismisses the current
 * dialog. Mode 0 and any unknown mode open the e-mail dialog, and mode 2 opens the password
 * dialog. Mode 1 builds the reset-password dialog and wires its buttons. In that dialog, a
 * one-slot CountDownTimer array is shared by the countdown task and by a TimerCancelTask that runs
 * on dismiss.
 */
package app.auth;

import top.ralravex.script.R;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import app.home.ActivationTask;
import app.ui.fragment.DismissClickListener;
import app.coroutine.UiHelper;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class ResetDialogClickListener implements View.OnClickListener {
   public final int mode;
   public final AlertDialog dialog;
   public final Fragment fragment;
   public final Runnable callback;
   public final String email;

   public ResetDialogClickListener(AlertDialog dialog, Fragment fragment, String email, Runnable callback, int mode) {
      this.mode = mode;
      this.dialog = dialog;
      this.fragment = fragment;
      this.email = email;
      this.callback = callback;
   }

   /**
    * Fixes the mode at 2; the callback and e-mail arrive in the reverse order of the other
    * constructor.
    */
   public ResetDialogClickListener(AlertDialog dialog, Fragment fragment, Runnable callback, String email) {
      this.mode = 2;
      this.dialog = dialog;
      this.fragment = fragment;
      this.callback = callback;
      this.email = email;
   }

   @Override
   public final void onClick(View view) {
      switch(this.mode) {
      case 0:
         this.dialog.dismiss();
         UiHelper.showEmailDialog(this.callback, this.email, this.fragment);
         break;
      case 1:
         this.dialog.dismiss();
         Fragment fragment = this.fragment;
         // Without an attached fragment and a context the layout is not inflated, so nothing
         // opens, even though the old dialog is already closed.
         if (fragment.isAdded() && fragment.getContext() != null) {
            View contentView = fragment.getLayoutInflater().inflate(R.layout.dialog_reset_password, null);
            TextInputEditText emailInput = contentView.findViewById(R.id.input_email);
            TextInputEditText codeInput = contentView.findViewById(R.id.input_code);
            TextInputEditText passwordInput = contentView.findViewById(R.id.input_password);
            MaterialButton sendCodeButton = contentView.findViewById(R.id.btn_send_code);
            MaterialButton resetButton = contentView.findViewById(R.id.btn_reset);
            View closeView = contentView.findViewById(R.id.btn_close);
            TextView loginView = contentView.findViewById(R.id.login_link);
            TextView codeStatusView = contentView.findViewById(R.id.code_status);
            TextView sendErrorView = contentView.findViewById(R.id.reset_send_error);
            TextView resetErrorView = contentView.findViewById(R.id.reset_submit_error);
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext(), 0);
            builder.setView(contentView);
            AlertDialog resetDialog = builder.create();
            resetDialog.show();
            UiHelper.setupDialogWindow(resetDialog);
            // This single slot is shared by the countdown task and the cancel task, so both see
            // the current timer.
            CountDownTimer[] timers = new CountDownTimer[1];
            TimerCancelTask cancelTask = new TimerCancelTask(timers, 0);
            // Any way of dismissing the dialog cancels a timer that is still running.
            resetDialog.setOnDismissListener(new DismissTaskListener(cancelTask, 0));
            ActivationTask countdown = new ActivationTask(1, cancelTask, fragment, sendCodeButton, timers);
            // Runs once right away, before any click, with the send-code button it is given.
            countdown.run();
            closeView.setOnClickListener(new DismissClickListener(resetDialog, 2));
            // The login link returns to the e-mail dialog with the same e-mail and callback.
            loginView.setOnClickListener(new ResetDialogClickListener(resetDialog, fragment, this.email, this.callback, 0));
            // The send-code click uses mode 0 of CredentialSubmitListener. The close view and
            // login link are among the views it disables, and the countdown runs only after a
            // successful send.
            sendCodeButton.setOnClickListener(new CredentialSubmitListener(sendErrorView, emailInput, resetDialog, closeView, loginView, resetButton, sendCodeButton, fragment, codeStatusView, countdown));
            // The reset click goes to AuthClickListener with the typed fields and the views to
            // lock.
            resetButton.setOnClickListener(new AuthClickListener(resetErrorView, emailInput, codeInput, passwordInput, resetDialog, closeView, loginView, sendCodeButton, resetButton, fragment, this.email, this.callback));
         }
         break;
      case 2:
         this.dialog.dismiss();
         UiHelper.showPasswordDialog(this.callback, this.email, this.fragment);
         break;
      default:
         this.dialog.dismiss();
         UiHelper.showEmailDialog(this.callback, this.email, this.fragment);
      }

   }
}
