/*
 * A background runnable for registration. It builds a parameter map from the trimmed email and
 * code plus the password as typed, and passes the map to AccountApi.fillDeviceInfo. It then sends
 * the request through AccountApi.login to the register endpoint and posts a RegisterResultTask
 * with the result to the activity's UI thread. Its views are forwarded in different slots:
 * statusView goes to the result task's hint slot, errorView to its status slot, and messageView to
 * its error slot.
 */
package app.auth;

import app.coroutine.UiHelper;
import androidx.appcompat.app.AlertDialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.HashMap;

import androidx.fragment.app.Fragment;

public final class RegisterTask implements Runnable{
    public final String email;
    public final String password;
    public final String code;
    public final TextView statusView;
    public final Fragment host;
    public final AlertDialog dialog;
    public final View rootView;
    public final TextView messageView;
    /**
     * Holds the code button passed in as codeButton.
     */
    public final MaterialButton actionButton;
    /**
     * Holds the register button passed in as registerButton.
     */
    public final MaterialButton sendButton;
    public final MaterialCheckBox checkbox;
    public final TextView errorView;
    public final Runnable onSuccess;

    public RegisterTask(Fragment host, String email, String password, String code, MaterialButton registerButton, AlertDialog dialog, View rootView, TextView statusView, MaterialButton codeButton, MaterialCheckBox registerConfirmCheckBox, TextView errorView, TextView registerAgreementText, Runnable onSuccess) {
        this.email=email;
        this.password=password;
        this.code=code;
        this.sendButton=registerButton;
        this.dialog=dialog;
        this.rootView=rootView;
        this.statusView=statusView;
        this.actionButton=codeButton;
        this.checkbox=registerConfirmCheckBox;
        this.errorView=errorView;
        this.host=host;
        this.messageView= registerAgreementText;
        this.onSuccess=onSuccess;
    }

    @Override
    public void run() {
        // requireContext throws IllegalStateException if the fragment is detached when this runs;
        // the application context is used for the request.
        Context context = host.requireContext().getApplicationContext();
        HashMap p = new HashMap<>();
        // Email and code are trimmed here, while the password keeps any spaces.
        p.put("email", email.trim());
        p.put("password", password);
        p.put("code", code.trim());
        String inviteCode = null;

        if (!TextUtils.isEmpty(inviteCode)){
            throw null;
        }
        // Device fields go into the same map, so they are sent alongside the form values.
        AccountApi.fillDeviceInfo(context, p);
        // The request runs on the thread executing this runnable, and the registration response is
        // read as a LoginResult.
        LoginResult result = AccountApi.login("https://home.app.example/api/app/auth/register", p);
        // The result is posted to the activity's UI thread, where the views may be touched.
        UiHelper.runOnActivityUi(host,
                new RegisterResultTask(sendButton, dialog, rootView, statusView, actionButton, checkbox, errorView, host, result, messageView, onSuccess));
    }
}
