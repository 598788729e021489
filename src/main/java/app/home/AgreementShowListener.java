/*
 * Wires the activation dialog's controls once it is shown. The checkbox opens the agreement text,
 * which is read from an asset as legacy-mode HTML. The positive button is replaced by a handler
 * that checks consent before activating.
 */
package app.home;

import app.coroutine.AssetReader;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.google.android.material.checkbox.MaterialCheckBox;

import androidx.appcompat.app.AlertDialog;

import top.ralravex.script.R;

public final class AgreementShowListener implements DialogInterface.OnShowListener {
    public final ScriptHomeFragment host;
    public final AlertDialog dialog;

    public AgreementShowListener(ScriptHomeFragment host, AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        final ScriptHomeFragment scriptHomeFragment = host; //目标对象
        final AlertDialog dialog = this.dialog; //要操作的 Dialog 对象

        final MaterialCheckBox checkBox = (MaterialCheckBox) dialog.findViewById(R.id.checkbox);
        final Context context = scriptHomeFragment.requireContext();
        // The asset is read and parsed before the null check, so this work runs even when the
        // layout has no checkbox.
        final String htmlContent = AssetReader.readAssetText(context, "ralravexScript/agree.html");
        final Spanned formattedContent = Html.fromHtml(htmlContent, Html.FROM_HTML_MODE_LEGACY);
        // 检查 CheckBox 是否为 null
        if (checkBox == null) {
            Log.d("debug", "CheckBox不存在");
            // Without the checkbox, neither listener is installed and the positive button keeps
            // the dialog's default behaviour.
            return; // 如果 CheckBox 不存在，提前返回
        }

        // The button listener is set here, after show, and replaces the default one, so a click no
        // longer closes the dialog by itself; the consent handler dismisses it only once the box
        // is checked.
        checkBox.setOnClickListener(new MultiActionClickListener(0, context, formattedContent, checkBox));

        // 激活
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new MultiActionClickListener(1, scriptHomeFragment, dialog, checkBox));
    }
}
