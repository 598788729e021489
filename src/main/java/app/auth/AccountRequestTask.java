/*
 * Runs one step of the register-code and password-reset flows, chosen by mode. Mode 0 sends the
 * e-mail address to the register send-code endpoint. It then posts a new mode 1 task that carries
 * the resulting ApiResult through UiHelper.runOnActivityUi, and mode 1 restores the dialog
 * controls and shows the outcome. Mode 2 sends the reset request and hands its result to
 * AuthRequestTask, which shows that outcome. The Object fields are cast back according to mode, so
 * each constructor must only be paired with the run branch for its own mode.
 */
package app.auth;

import top.ralravex.script.R;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import app.home.ActivationTask;
import okhttp3.MediaType;
import app.coroutine.UiHelper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.HashMap;

import top.ralravex.script.func.KeyValueStore;

public final class AccountRequestTask implements Runnable {
   // 0: register code request, 1: register code result, 2: password reset request.
   // The Object fields hold different values depending on the step.
   public final int mode;
   public final MaterialButton sendButton;
   public final AlertDialog dialog;
   public final View progressView;
   public final TextView errorView;
   public final MaterialButton submitButton;
   /**
    * Holds the checkbox in modes 0 and 1. In mode 2 it holds the e-mail string that is handed on
    * to AuthRequestTask for the dialog shown after a reset.
    */
   public final Object checkBox;
   public final TextView messageView;
   public final Fragment fragment;
   /**
    * Holds the e-mail string in modes 0 and 2, and the ApiResult of the send-code request in mode
    * 1.
    */
   public final Object email;
   /**
    * Holds the TextView that receives a send error in modes 0 and 1, and the new password in mode
    * 2.
    */
   public final Object statusView;
   /**
    * Holds the TextView that shows the sent message on success in modes 0 and 1, and the
    * verification code in mode 2.
    */
   public final Object countdownView;
   /**
    * Holds an ActivationTask in modes 0 and 1, which runs only after a successful send. In mode 2
    * it is a plain Runnable that is passed on untouched.
    */
   public final Runnable callback;

   /**
    * Builds the send step; every view is copied into the mode 1 task so that task can restore
    * them.
    */
   public AccountRequestTask(Fragment fragment, String email, MaterialButton sendButton, AlertDialog dialog, View progressView, TextView errorView, MaterialButton submitButton, MaterialCheckBox checkBox, TextView messageView, TextView statusView, TextView countdownView, ActivationTask callback) {
      this.mode = 0;
      this.fragment = fragment;
      this.email = email;
      this.sendButton = sendButton;
      this.dialog = dialog;
      this.progressView = progressView;
      this.errorView = errorView;
      this.submitButton = submitButton;
      this.checkBox = checkBox;
      this.messageView = messageView;
      this.statusView = statusView;
      this.countdownView = countdownView;
      this.callback = callback;
   }

   /**
    * Builds the reset step: the password and code travel in statusView and countdownView, and the
    * e-mail to pass on travels in checkBox.
    */
   public AccountRequestTask(Fragment fragment, String email, String password, String code, MaterialButton sendButton, AlertDialog dialog, View progressView, TextView errorView, MaterialButton submitButton, TextView messageView, String resetEmail, Runnable callback) {
      this.mode = 2;
      this.fragment = fragment;
      this.email = email;
      this.statusView = password;
      this.countdownView = code;
      this.sendButton = sendButton;
      this.dialog = dialog;
      this.progressView = progressView;
      this.errorView = errorView;
      this.submitButton = submitButton;
      this.messageView = messageView;
      this.checkBox = resetEmail;
      this.callback = callback;
   }

   /**
    * Builds the result step, with the request's ApiResult held in the email field.
    */
   public AccountRequestTask(MaterialButton sendButton, AlertDialog dialog, View progressView, TextView errorView, MaterialButton submitButton, MaterialCheckBox checkBox, TextView messageView, Fragment fragment, ApiResult result, TextView statusView, TextView countdownView, ActivationTask callback) {
      this.mode = 1;
      this.sendButton = sendButton;
      this.dialog = dialog;
      this.progressView = progressView;
      this.errorView = errorView;
      this.submitButton = submitButton;
      this.checkBox = checkBox;
      this.messageView = messageView;
      this.fragment = fragment;
      this.email = result;
      this.statusView = statusView;
      this.countdownView = countdownView;
      this.callback = callback;
   }

   @Override
   public final void run() {
      int mode = this.mode;
      Runnable callback = this.callback;
      Object checkBox = this.checkBox;
      Object countdownView = this.countdownView;
      Object statusView = this.statusView;
      Object email = this.email;
      Fragment fragment = this.fragment;
      MediaType mediaType;
      HashMap map;
      ApiResult result;
      if (mode != 0) {
         if (mode != 1) {
            fragment.requireContext().getApplicationContext();
            mediaType = AccountApi.JSON_MEDIA_TYPE;
            map = new HashMap();
            // The e-mail and the code are trimmed, but the password is sent exactly as typed.
            map.put("email", ((String)email).trim());
            map.put("password", (String)statusView);
            map.put("code", ((String)countdownView).trim());
            // The request runs on the calling thread, and only the UI follow-up is posted to the
            // activity.
            result = AccountApi.sendRequest("https://accounts.example/api/script/auth/password/reset", map);
            UiHelper.runOnActivityUi(fragment, new AuthRequestTask(this.sendButton, this.dialog, this.progressView, this.errorView, this.submitButton, fragment, result, this.messageView, (String)checkBox, callback));
         } else {
            // The controls are re-enabled before the isAdded check, so they are restored even if
            // the fragment has detached in the meantime.
            UiHelper.setButtonLoading(this.sendButton, false);
            TextView errorView = this.errorView;
            TextView messageView = this.messageView;
            View[] views = new View[]{errorView, this.submitButton, (MaterialCheckBox)checkBox, messageView};
            UiHelper.setEnabledAll(this.dialog, true, this.progressView, views);
            if (fragment.isAdded()) {
               // From here on the fragment is attached, so its context and strings can be used.
               result = (ApiResult)email;
               boolean success = result.success;
               TextView statusText = (TextView)statusView;
               String message = result.message;
               if (success) {
                  UiHelper.setTextOrHide(statusText, (CharSequence)null);
                  Context context = fragment.requireContext();
                  // Stores the send time under verify_last_send_register in the account store. The
                  // reset flow uses verify_last_send_reset, so the two flows keep separate times.
                  new KeyValueStore(context.getApplicationContext(), "account").putLong("verify_last_send_".concat("register"), System.currentTimeMillis());
                  // An empty server message falls back to acc_verify_sent_toast, both in the
                  // formatted text and in the toast.
                  String text = fragment.getString(R.string.acc_verify_sent_fmt, UiHelper.defaultIfEmpty(message, fragment.getString(R.string.acc_verify_sent_toast)));
                  TextView countdownText = (TextView)countdownView;
                  countdownText.setText(text);
                  countdownText.setVisibility(View.VISIBLE);
                  UiHelper.showToast(fragment, UiHelper.defaultIfEmpty(message, fragment.getString(R.string.acc_verify_sent_toast)));
                  ((ActivationTask)callback).run();
               } else {
                  // On failure the status view shows the server message or a fixed fallback text,
                  // and the callback is not run.
                  UiHelper.setTextOrHide(statusText, UiHelper.defaultIfEmpty(message, "发送失败"));
               }
            }
         }
      } else {
         fragment.requireContext().getApplicationContext();
         mediaType = AccountApi.JSON_MEDIA_TYPE;
         map = new HashMap();
         map.put("email", ((String)email).trim());
         result = AccountApi.sendRequest("https://accounts.example/api/script/auth/register/send-code", map);
         // Hands the result to a mode 1 task with the same views, posted to the activity's UI.
         UiHelper.runOnActivityUi(fragment, new AccountRequestTask(this.sendButton, this.dialog, this.progressView, this.errorView, this.submitButton, (MaterialCheckBox)checkBox, this.messageView, fragment, result, (TextView)statusView, (TextView)countdownView, (ActivationTask)callback));
      }
   }
}
