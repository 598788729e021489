/*
 * A clickable span that, when tapped while its fragment is attached, opens a modal dialog showing
 * the user agreement. The agreement is HTML read from assets, with an inline error paragraph used
 * when that text is empty. The span draws itself underlined in the accent color resolved from
 * view1. The dialog's positive button gets a DialogButtonHandler wrapping an ActionRunner built
 * from the checkbox and hint view. The negative button has no listener, so it only closes the
 * dialog.
 */
package app.auth;

import top.ralravex.script.R;
import app.coroutine.AssetReader;
import app.dispatch.DialogButtonHandler;
import app.task2.ActionRunner;

import com.google.android.material.color.MaterialColors;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;

import androidx.fragment.app.Fragment;

/**
 * 功能：点击用户协议弹出协议窗口
 */
public final class AgreementSpan extends ClickableSpan {
    public final Fragment host;
    public final MaterialCheckBox checkbox;
    public final TextView view;
    public final TextView view1;

    public AgreementSpan(Fragment host, MaterialCheckBox registerConfirmCheckBox, TextView hintView, TextView view) {
        this.host = host;
        this.checkbox=registerConfirmCheckBox;
        this.view=hintView;
        this.view1=view;
    }

    @Override
    public void onClick(View v) {
        // The span can outlive its fragment, so clicks after detach are ignored before any context
        // is needed.
        if (!host.isAdded()) {
            return;
        }
        showUserAgreementDialog(R.style.ThemeOverlay_App_AgreementDialog, R.string.acc_user_agreement_title, R.string.acc_agree);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
        // The attribute is resolved against view1's theme, so view1 must belong to a themed
        // context that defines accAccentColor.
        ds.setColor(MaterialColors.getColor(view1,R.attr.accAccentColor));
    }
    private void showUserAgreementDialog(int themeResId, int titleResId, int okResId) {
        // The runner is built before the attach guard, so it exists even on an early return, but
        // only the positive button ever uses it.
        ActionRunner myRunnable=new ActionRunner(24,checkbox,view);
        if (!host.isAdded() || host.getContext() == null) {
            return;
        }

        Context activity = host.requireContext();
        String html = AssetReader.readAssetText(activity, "legal/user_agreement.html");
        // A null or empty asset read falls back to the inline paragraph, so the dialog never opens
        // blank.
        html = TextUtils.isEmpty(html)
                ? "<p>无法读取用户协议文件，请检查 assets/legal/user_agreement.html 是否存在。</p>"
                : html;
        // Flag 0 is the legacy HTML mode, which separates block elements such as paragraphs with
        // blank lines.
        android.text.Spanned content = Html.fromHtml(html, 0);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, themeResId);
        // The left and right insets both end up 0 in either layout direction.
        builder.setBackgroundInsetStart(0);
        builder.setBackgroundInsetEnd(0);
        builder.setTitle(titleResId);
        builder.setMessage(content);
        builder.setPositiveButton(okResId,new DialogButtonHandler(myRunnable,5));
        DialogInterface.OnClickListener negListener = null;
        // A null listener means tapping cancel just dismisses the dialog and runs nothing.
        builder.setNegativeButton(builder.getContext().getText(android.R.string.cancel), negListener);
        Dialog dialog = builder.create();
        dialog.show();
        // This is set after show, so touches outside the dialog do not close it; only the buttons
        // or back do.
        dialog.setCanceledOnTouchOutside(false);
        Window w = dialog.getWindow();
        // Width is 92% of the screen, truncated: 1080 px gives (int) 993.6 = 993, and -2 keeps the
        // height at wrap content.
        if (w != null)
            w.setLayout((int)(dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.92f), -2);
    }
}
