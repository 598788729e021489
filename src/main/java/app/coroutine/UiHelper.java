package app.coroutine;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AlertDialog;
import app.home.ActivationTask;
import app.auth.AgreementSpan;
import app.auth.AuthClickListener;
import app.auth.CredentialSubmitListener;
import app.auth.DismissTaskListener;
import app.auth.ResetDialogClickListener;
import app.auth.TimerCancelTask;
import app.auth.VerifyCodeClickListener;
import app.ui.fragment.DismissClickListener;
import com.google.android.material.color.MaterialColors;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import top.ralravex.script.R;

public abstract class UiHelper {

    /**
     * Call only after dialog.show(), as both dialogs here do. The transparent background lets the
     * inflated layout draw its own edges, and clicks outside never dismiss.
     */
    public static void setupDialogWindow(AlertDialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        android.view.Window w = dialog.getWindow();
        if (w == null) return;
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is 92% of the screen width, truncated to whole pixels: 1080 px gives 993 px.
        int width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.92f);
        w.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static String defaultIfEmpty(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    /**
     * If the fragment is detached, the action is dropped silently rather than queued.
     */
    public static void runOnActivityUi(Fragment fragment, Runnable action) {
        if (fragment.getActivity() == null) return;
        fragment.requireActivity().runOnUiThread(action);
    }

    /**
     * Cancelable follows the enabled flag, so back or outside taps cannot close the dialog while
     * controls are locked. cancelBtn must be non-null; null extras are skipped.
     */
    public static void setEnabledAll(AlertDialog dialog, boolean enabled, View cancelBtn, View... extra) {
        dialog.setCancelable(enabled);
        cancelBtn.setEnabled(enabled);
        for (View v : extra) {
            if (v != null) v.setEnabled(enabled);
        }
    }

    /**
     * A null view is a no-op. Empty text is also cleared, so a later VISIBLE never shows stale
     * text, and GONE leaves no gap.
     */
    public static void setTextOrHide(TextView tv, CharSequence text) {
        if (tv == null) return;
        if (TextUtils.isEmpty(text)) {
            tv.setText("");
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls with true and false are meant to pair. Calling with true twice keeps the first saved
     * label, because the busy text itself is never saved.
     */
    public static void setButtonLoading(MaterialButton btn, boolean loading) {
        android.content.Context ctx = btn.getContext();
        float density = ctx.getResources().getDisplayMetrics().density;
        if (loading) {
            CharSequence originalText = btn.getText();
            String busyText = ctx.getString(R.string.common_busy);
            // Remember the label so it can be restored when loading ends
            if (originalText == null || !busyText.contentEquals(originalText)) {
                btn.setTag(R.id.acc_tag_button_text, originalText);
            }
            CircularProgressDrawable drawable = new CircularProgressDrawable(ctx);
            drawable.setStyle(1);
            // The spinner stroke is 2 dp but never under 2 px: density 0.75 gives 2 px, density 3
            // gives 6 px.
            drawable.setStrokeWidth(Math.max(2f, density * 2f));
            drawable.setCenterRadius(9f * density);
            // Outlined buttons (stroke > 0) take the accent colour for the spinner; filled ones
            // take the accent text colour.
            int tc = btn.getStrokeWidth() > 0 ? MaterialColors.getColor(btn, R.attr.accAccentColor) : MaterialColors.getColor(btn, R.attr.accAccentText);
            drawable.setColorSchemeColors(tc);
            drawable.start();
            // Clears the button's icon tint so the spinner keeps the colour set above.
            btn.setIconTint(null);
            btn.setIcon(drawable);
            btn.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_START);
            // The icon is 18 dp with 8 dp padding: at density 3 that is 54 px and 24 px.
            btn.setIconSize((int) (18f * density));
            btn.setIconPadding((int) (8f * density));
            btn.setText(R.string.common_busy);
            btn.setEnabled(false);
        } else {
            // Stop the spinner animation before the icon is detached.
            if (btn.getIcon() instanceof CircularProgressDrawable) {
                ((CircularProgressDrawable) btn.getIcon()).stop();
            }
            btn.setIcon(null);
            btn.setIconPadding(0);
            Object tag = btn.getTag(R.id.acc_tag_button_text);
            // The label is restored only if one was saved. Otherwise the busy text stays.
            if (tag instanceof CharSequence) btn.setText((CharSequence) tag);
            // Always re-enables, whatever the enabled state was before loading.
            btn.setEnabled(true);
        }
    }

    /**
     * No-op when the fragment is not added. A null or empty title hides the title view.
     */
    public static void showEmailDialog(Runnable onSubmitted, String title, Fragment fragment) {
        if (!fragment.isAdded() || fragment.getContext() == null) return;
        View dv = fragment.getLayoutInflater().inflate(R.layout.acc_dialog, null);
        TextView tvTitle = dv.findViewById(R.id.dialogACCTitle);
        if (title != null && title.length() > 0) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        TextInputEditText accEmailInput = dv.findViewById(R.id.accEmailInput);
        TextInputEditText accCode = dv.findViewById(R.id.accCode);
        MaterialButton dialogACCSubmit = dv.findViewById(R.id.dialogACCSubmit);
        View dialogACCCancel = dv.findViewById(R.id.dialogACCCancel);
        TextView dialogACCResendCode = dv.findViewById(R.id.dialogACCResendCode);
        TextView dialogACCResetPw = dv.findViewById(R.id.dialogACCResetPw);
        TextView accStatusMsg = dv.findViewById(R.id.accStatusMsg);
        AlertDialog dialog = new AlertDialog.Builder(fragment.requireContext(), 0).setView(dv).create();
        // The window is shown first so the layout set in setupDialogWindow applies.
        dialog.show();
        setupDialogWindow(dialog);
        dialogACCCancel.setOnClickListener(new DismissClickListener(dialog, 1));
        dialogACCResetPw.setOnClickListener(new ResetDialogClickListener(dialog, fragment, title, onSubmitted, 1));
        dialogACCResendCode.setOnClickListener(new ResetDialogClickListener(dialog, fragment, onSubmitted, title));
        dialogACCSubmit.setOnClickListener(new CredentialSubmitListener(accStatusMsg, accEmailInput, accCode, dialog, dialogACCCancel, dialogACCResetPw, dialogACCResendCode, dialogACCSubmit, fragment, onSubmitted));

    }

    public static void showPasswordDialog(Runnable onSubmitted, String title, Fragment fragment) {
        if (!fragment.isAdded() || fragment.getContext() == null) return;
        View dv = fragment.getLayoutInflater().inflate(R.layout.acc_dialog_pwd, null);
        TextInputEditText accEmailInput = dv.findViewById(R.id.accEmailInput);
        TextInputEditText accPasswordInput = dv.findViewById(R.id.accPasswordInput);
        TextInputEditText accResetCodeInput = dv.findViewById(R.id.accCode);
        MaterialButton accDialogNext = dv.findViewById(R.id.accDialogNext);
        MaterialButton accDialogSubmit = dv.findViewById(R.id.accDialogSubmit);
        View dialogACCCancel = dv.findViewById(R.id.accDialogCancel);
        TextView dialogACCResetPw = dv.findViewById(R.id.accResetPwLink);
        TextView accCodeTimer = dv.findViewById(R.id.accCodeTimer);
        TextView accStatusMsg = dv.findViewById(R.id.accNextStatusMsg);
        TextView accSubmitStatusMsg = dv.findViewById(R.id.accSubmitStatusMsg);
        MaterialCheckBox accCodeCheckbox = dv.findViewById(R.id.accCodeCheckbox);
        TextView accCodeTip = dv.findViewById(R.id.accCodeTip);
        String tip = fragment.getString(R.string.acc_reset_pwd_checkbox_prefix1);
        String span = fragment.getString(R.string.acc_reset_pwd_checkbox_span);
        // The span offsets assume the combined text is tip followed directly by span.
        SpannableString spannableString = new SpannableString(tip + span);
        spannableString.setSpan(new AgreementSpan(fragment, accCodeCheckbox, accSubmitStatusMsg, accCodeTip), tip.length(), tip.length() + span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        accCodeTip.setText(spannableString);
        // Without LinkMovementMethod the span receives no clicks.
        accCodeTip.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog dialog = new AlertDialog.Builder(fragment.requireContext(), 0).setView(dv).create();
        dialog.show();
        setupDialogWindow(dialog);
        // A one-slot holder shared by the tasks below, so a timer created later can still be
        // reached from the dismiss listener.
        final CountDownTimer[] timerHolder = new CountDownTimer[1];
        TimerCancelTask timerCancelTask = new TimerCancelTask(timerHolder, 1);
        dialog.setOnDismissListener(new DismissTaskListener(timerCancelTask, 1));
        ActivationTask setEnabledAllRunnable = new ActivationTask(2, timerCancelTask, fragment, accDialogNext, timerHolder);
        // Runs once now, before any click, and the same instance goes to the Next listener.
        setEnabledAllRunnable.run();
        dialogACCCancel.setOnClickListener(new DismissClickListener(dialog, 3));
        dialogACCResetPw.setOnClickListener(new ResetDialogClickListener(dialog, fragment, title, onSubmitted, 3));
        accDialogNext.setOnClickListener(new AuthClickListener(accStatusMsg, accEmailInput, dialog, dialogACCCancel, dialogACCResetPw, accDialogSubmit, accCodeCheckbox, accCodeTip, accDialogNext, fragment, accCodeTimer, setEnabledAllRunnable));
        accDialogSubmit.setOnClickListener(new VerifyCodeClickListener(accSubmitStatusMsg, accEmailInput, accResetCodeInput, accPasswordInput, accCodeCheckbox, fragment, dialog, dialogACCCancel, dialogACCResetPw, accDialogNext, accCodeTip, accDialogSubmit, onSubmitted));

    }

    public static String textOf(TextInputEditText input) {
        // Never returns null: missing text gives "", and surrounding whitespace is trimmed.
        return input.getText() == null ? "" : input.getText().toString().trim();
    }

    public static void showToast(Fragment fragment, String message) {
        // The message is dropped when the fragment has no context.
        if (fragment.getContext() == null) return;
        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show();
    }


}
