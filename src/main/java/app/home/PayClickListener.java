/*
 * Opens the purchase or activation flow from the home fragment. Mode 0 goes to a pre-payment
 * screen when the "payList" config is an object with a true "switch"; otherwise it goes to the
 * payment screen with a fixed price, title and goods name. Any other mode builds the
 * non-cancelable activation dialog and lets AgreementShowListener wire its controls once it is
 * shown.
 */
package app.home;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.scriptActivity.PayActivity;
import top.ralravex.script.scriptActivity.PayBeforeActivity;

import app.dispatch.EmptyClickListener;

import androidx.appcompat.app.AlertDialog;

public final class PayClickListener implements View.OnClickListener {
    public final int mode;
    public final ScriptHomeFragment host;

    public PayClickListener(ScriptHomeFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        ScriptHomeFragment scriptHomeFragment;
        switch (mode) {
            case 0:
                scriptHomeFragment = host;
                final JsonElement payList = ScriptUtils.getConfigValue(scriptHomeFragment.getContext(), "payList");

                // A missing config, a non-object value, or a switch that is absent, non-primitive
                // or false all fall through to the fixed-price payment screen.
                if (payList != null && payList.isJsonObject()) {
                    final JsonObject payListJson = payList.getAsJsonObject();
                    final JsonElement switchElement = payListJson.get("switch");

                    if (switchElement != null && switchElement.isJsonPrimitive() && switchElement.getAsBoolean()) {
                        final Intent i = new Intent(scriptHomeFragment.requireContext(), PayBeforeActivity.class);

                        scriptHomeFragment.requireActivity().startActivity(i);
                        // The return keeps the payment screen below from starting as well.
                        return;
                    }
                }

                final Intent i = new Intent(scriptHomeFragment.requireContext(), PayActivity.class);
                // The amount is passed as a double extra.
                i.putExtra("money", 9.9); //价格
                i.putExtra("title", "收银台"); //标题
                i.putExtra("goods", "试用1天卡密"); //商品

                scriptHomeFragment.requireActivity().startActivity(i);
                break;
            default:
                scriptHomeFragment = host;
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(scriptHomeFragment.requireContext(), 0);
                alertDialogBuilder.setView(2131492892); // 激活对话框布局
                alertDialogBuilder.setTitle("温馨提示");
                alertDialogBuilder.setNegativeButton("取消", new EmptyClickListener(1));
                // Back presses and outside touches cannot close it; only the buttons can.
                alertDialogBuilder.setCancelable(false);
                // A null listener keeps the default button, which AgreementShowListener replaces
                // after show, because getButton is only usable once the dialog is shown.
                alertDialogBuilder.setPositiveButton("确定", null);
                final AlertDialog dialog = alertDialogBuilder.create();

                // Registered before show so that the listener runs on this first showing.
                dialog.setOnShowListener(new AgreementShowListener(scriptHomeFragment, dialog));
                dialog.show();
                break;
        }
    }
}
