/*
 * Handles the entries of a popup menu. Every action first dismisses the popup and then acts on the
 * hosting activity. Actions 0 and 1 open the system-info and open-source screens. Action 2 starts
 * an update check, and any other value opens the log screen. For the update check, a
 * non-cancelable progress dialog is shown and handed to VersionChecker, which runs on
 * BackgroundExecutor and later replaces or dismisses the dialog from the UI thread.
 */
package app.tools;

import popup.PopupDialog;

import android.content.Intent;
import android.view.View;

import app.effect.AlertBuilder;
import app.effect.AlertDialog2;
import app.effect.AlertParams;
import app.effect.BaseActivity;

import executor.BackgroundExecutor;

import dialogs.AlertDialogBuilder;

import top.ralravex.script.ui.home.LogActivity;
import top.ralravex.script.ui.home.activity.OpenSourceActivity;
import top.ralravex.script.ui.home.activity.SystemInfoActivity;

public final class MenuClickListener implements View.OnClickListener {
    public final BaseActivity context;
    public final PopupDialog dialog;
    public final int action;

    public MenuClickListener(PopupDialog popupDialog, BaseActivity baseActivity, int action) {
        this.action = action;
        this.dialog = popupDialog;
        this.context = baseActivity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        BaseActivity baseActivity = this.context;
        PopupDialog popupDialog = this.dialog;
        switch (action) {
            case 0:
                popupDialog.dismiss();
                baseActivity.startActivity(new Intent(baseActivity, SystemInfoActivity.class));
                return;
            case 1:
                popupDialog.dismiss();
                baseActivity.startActivity(new Intent(baseActivity, OpenSourceActivity.class));
                return;
            case 2:
                popupDialog.dismiss();
                // The dialog is made non-cancelable, so it stays up until a VersionChecker result
                // path dismisses it.
                AlertBuilder builder = new AlertDialogBuilder(baseActivity, 0);
                AlertParams params = builder.params;
                params.title = "检查更新";
                params.message = "正在检查应用更新，请稍候...";
                params.cancelable = false;
                AlertDialog2 progressDialog = builder.show();
                BackgroundExecutor.execute(new VersionChecker(baseActivity, progressDialog));
                return;
            default:
                popupDialog.dismiss();
                baseActivity.startActivity(new Intent(baseActivity, LogActivity.class));
                return;
        }
    }
}
