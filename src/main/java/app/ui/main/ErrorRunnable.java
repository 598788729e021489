/*
 * Reports a background failure on the UI thread. Both branches first dismiss the waiting dialog.
 * checkForUpdate posts type 0, which shows an error dialog through showUpdateError. The project
 * cleanup in UpdateTask posts type 1, which shows a short toast.
 */
package app.ui.main;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public final class ErrorRunnable implements Runnable {
    public final int type;
    public final SettingsFragment fragment;

    public final AlertDialog dialog;

    public final Exception exception;

    public ErrorRunnable(SettingsFragment settingsFragment, AlertDialog dialog, Exception exception, int type) {
        this.type = type;
        this.fragment = settingsFragment;
        this.dialog = dialog;
        this.exception = exception;
    }

    @Override
    public final void run() {
        Exception exc = this.exception;
        SettingsFragment settingsFragment = this.fragment;
        switch (type) {
            case 0:
                dialog.dismiss();
                // If getMessage returns null, string concatenation shows the text null after the
                // prefix.
                settingsFragment.showUpdateError("检查更新失败: " + exc.getMessage());
                break;
            default:
                dialog.dismiss();
                Toast.makeText(settingsFragment.requireContext(), "清理失败: " + exc.getMessage(), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
