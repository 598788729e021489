/*
 * Runs the login and password-reset request steps of the account dialogs, one step per mode. Modes
 * 0 and 1 build a map from the trimmed e-mail, plus the password and device info for login, and
 * call AccountApi. They then post a result task through UiHelper.runOnActivityUi: login results go
 * to LoginResultTask and reset-code results go to a mode 3 AuthRequestTask. Modes 2 and 3 receive
 * a finished ApiResult. They stop the button's loading state, re-enable the dialog's views and, if
 * the fragment is still added, show either the error or the success outcome. The Object fields
 * change meaning by mode and are cast back in the matching branch.
 */
package app.auth;

import top.ralravex.script.R;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import app.home.ActivationTask;
import okhttp3.MediaType;
import app.coroutine.AccountUtils;
import app.coroutine.UiHelper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import java.util.HashMap;

import top.ralravex.script.func.KeyValueStore;

public final class AuthRequestTask implements Runnable {
   // 0: login request, 1: reset code request, 2: reset result, 3: reset code result.
   // The Object fields hold different values depending on the step.
   public final int mode;
   public final MaterialButton submitButton;
   public final AlertDialog dialog;
   public final View progressBar;
   public final TextView codeTipView;
   /**
    * Holds the e-mail string in modes 0, 1 and 2. In mode 3 it holds the send-code button that the
    * result step re-enables.
    */
   public final Object email;
   public final Fragment fragment;
   /**
    * Holds the password string in mode 0, the send-code button in modes 1 and 2, and the send-code
    * ApiResult in mode 3.
    */
   public final Object password;
   public final TextView errorView;
   /**
    * Holds a TextView in modes 0, 1 and 3, and the reset ApiResult in mode 2.
    */
   public final Object statusView;
   /**
    * Holds an ActivationTask in modes 1 and 3, which runs after a code is sent. In mode 2 it is
    * handed to the e-mail dialog opened after a reset.
    */
   public final Runnable callback;

   /**
    * Builds the reset-code result step: the send-code button goes into email and the ApiResult
    * into password.
    */
   public AuthRequestTask(MaterialButton submitButton, AlertDialog dialog, View progressBar, TextView codeTipView, MaterialButton sendCodeButton, Fragment fragment, ApiResult result, TextView errorView, TextView statusView, ActivationTask callback) {
      this.mode = 3;
      this.submitButton = submitButton;
      this.dialog = dialog;
      this.progressBar = progressBar;
      this.codeTipView = codeTipView;
      this.email = sendCodeButton;
      this.fragment = fragment;
      this.password = result;
      this.errorView = errorView;
      this.statusView = statusView;
      this.callback = callback;
   }

   /**
    * Builds the reset result step: the ApiResult goes into statusView and the e-mail to pass on
    * goes into email.
    */
   public AuthRequestTask(MaterialButton submitButton, AlertDialog dialog, View progressBar, TextView codeTipView, MaterialButton sendCodeButton, Fragment fragment, ApiResult result, TextView errorView, String email, Runnable callback) {
      this.mode = 2;
      this.submitButton = submitButton;
      this.dialog = dialog;
      this.progressBar = progressBar;
      this.codeTipView = codeTipView;
      this.password = sendCodeButton;
      this.fragment = fragment;
      this.statusView = result;
      this.errorView = errorView;
      this.email = email;
      this.callback = callback;
   }

   /**
    * Builds the reset-code request step, with the send-code button kept in password.
    */
   public AuthRequestTask(Fragment fragment, String email, MaterialButton submitButton, AlertDialog dialog, View progressBar, TextView codeTipView, MaterialButton sendCodeButton, TextView errorView, TextView statusView, ActivationTask callback) {
      this.mode = 1;
      this.fragment = fragment;
      this.email = email;
      this.submitButton = submitButton;
      this.dialog = dialog;
      this.progressBar = progressBar;
      this.codeTipView = codeTipView;
      this.password = sendCodeButton;
      this.errorView = errorView;
      this.statusView = statusView;
      this.callback = callback;
   }

   /**
    * Builds the login request step.
    */
   public AuthRequestTask(Fragment fragment, String email, String password, MaterialButton submitButton, AlertDialog dialog, View progressBar, TextView codeTipView, TextView errorView, TextView statusView, Runnable callback) {
      this.mode = 0;
      this.fragment = fragment;
      this.email = email;
      this.password = password;
      this.submitButton = submitButton;
      this.dialog = dialog;
      this.progressBar = progressBar;
      this.codeTipView = codeTipView;
      this.errorView = errorView;
      this.statusView = statusView;
      this.callback = callback;
   }

   @Override
   public final void run() {
      TextView errorView = this.errorView;
      Fragment fragment = this.fragment;
      View progressBar = this.progressBar;
      AlertDialog dialog = this.dialog;
      TextView codeTipView = this.codeTipView;
      MaterialButton submitButton = this.submitButton;
      Runnable callback = this.callback;
      Object statusView = this.statusView;
      Object password = this.password;
      Object email = this.email;
      // Modes 0 and 1 make network calls. Mode 2 and the default branch, which serves mode 3, only
      // handle a result and touch views.
      switch (this.mode) {
         case 0: {
            Context applicationContext = fragment.requireContext().getApplicationContext();
            MediaType mediaType = AccountApi.JSON_MEDIA_TYPE;
            HashMap map = new HashMap<>();
            map.put("email", ((String)email).trim());
            // Only the e-mail is trimmed, and the password is sent as typed.
            map.put("password", (String)password);
            // Adds device details to the same map before the login call.
            AccountApi.fillDeviceInfo(applicationContext, map);
            LoginResult loginResult = AccountApi.login("https://accounts.example/api/script/auth/login", map);
            UiHelper.runOnActivityUi(fragment, new LoginResultTask(submitButton, dialog, progressBar, codeTipView, errorView, fragment, loginResult, (TextView)statusView, callback));
            return;
         }
         case 1: {
            fragment.requireContext().getApplicationContext();
            MediaType mediaType = AccountApi.JSON_MEDIA_TYPE;
            HashMap map = new HashMap<>();
            map.put("email", ((String)email).trim());
            ApiResult sendResult = AccountApi.sendRequest("https://accounts.example/api/script/auth/password/send-code", map);
            // Posts a mode 3 task: the send-code button moves from password to email, and the
            // result takes the password slot.
            UiHelper.runOnActivityUi(fragment, new AuthRequestTask(submitButton, dialog, progressBar, codeTipView, (MaterialButton)password, fragment, sendResult, errorView, (TextView)statusView, (ActivationTask)callback));
            return;
         }
         case 2: {
            // Loading and disabled states end before the isAdded check, so the controls are
            // restored even for a detached fragment.
            UiHelper.setButtonLoading(submitButton, false);
            UiHelper.setEnabledAll(dialog, true, progressBar, codeTipView, (MaterialButton)password);
            if (fragment.isAdded()) {
               ApiResult resetResult = (ApiResult)statusView;
               boolean success = resetResult.success;
               String message = resetResult.message;
               if (!success) {
                  // On failure the dialog stays open and shows the server message or a fixed
                  // fallback text.
                  UiHelper.setTextOrHide(errorView, UiHelper.defaultIfEmpty(message, "重置失败"));
               } else {
                  // On success, AccountUtils.logout runs and this dialog closes before the e-mail
                  // dialog opens with the same callback and e-mail.
                  AccountUtils.logout(fragment.requireContext());
                  dialog.dismiss();
                  UiHelper.showToast(fragment, UiHelper.defaultIfEmpty(message, fragment.getString(R.string.acc_reset_ok)));
                  UiHelper.showEmailDialog(callback, (String)email, fragment);
               }
            }
            return;
         }
         default: {
            UiHelper.setButtonLoading(submitButton, false);
            UiHelper.setEnabledAll(dialog, true, progressBar, codeTipView, (MaterialButton)email);
            if (fragment.isAdded()) {
               ApiResult sendResult = (ApiResult)password;
               boolean success = sendResult.success;
               String message = sendResult.message;
               if (success) {
                  UiHelper.setTextOrHide(errorView, (CharSequence)null);
                  Context context = fragment.requireContext();
                  // Records the send time as verify_last_send_reset in the account store, kept
                  // separate from the register flow's key.
                  new KeyValueStore(context.getApplicationContext(), "account").putLong("verify_last_send_".concat("reset"), System.currentTimeMillis());
                  // An empty server message falls back to acc_verify_sent_toast for both the
                  // status text and the toast.
                  String text = fragment.getString(R.string.acc_verify_sent_fmt, UiHelper.defaultIfEmpty(message, fragment.getString(R.string.acc_verify_sent_toast)));
                  TextView statusText = (TextView)statusView;
                  statusText.setText(text);
                  statusText.setVisibility(View.VISIBLE);
                  UiHelper.showToast(fragment, UiHelper.defaultIfEmpty(message, fragment.getString(R.string.acc_verify_sent_toast)));
                  ((ActivationTask)callback).run();
               } else {
                  // A failed send shows the error and does not run the callback.
                  UiHelper.setTextOrHide(errorView, UiHelper.defaultIfEmpty(message, "发送失败"));
               }
            }
            return;
         }
      }
   }
}
