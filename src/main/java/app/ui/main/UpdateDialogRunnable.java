/*
 * checkForUpdate posts this to the UI thread when the remote version is newer. It dismisses the
 * waiting dialog, then asks whether to download now, showing the installed and extracted versions.
 * The download button gets a DialogClickListener of type 2 carrying the trimmed raw version line.
 * The later button attaches no handler.
 */
package app.ui.main;

import androidx.appcompat.app.AlertDialog;

import app.dispatch.DialogClickListener;

public final class UpdateDialogRunnable implements Runnable {

    public final AlertDialog dialog;
    /**
     * The full first line read from the version file, not just the extracted version number.
     */
    public final String versionLine;
    public final String latestVersion;
    public final String currentVersion;
    public final SettingsFragment fragment;

    public UpdateDialogRunnable(SettingsFragment settingsFragment, AlertDialog dialog, String versionLine, String latestVersion,
            String currentVersion) {
        this.fragment = settingsFragment;
        this.dialog = dialog;
        this.versionLine = versionLine;
        this.latestVersion = latestVersion;
        this.currentVersion = currentVersion;
    }

    @Override
    public final void run() {
        SettingsFragment settingsFragment = this.fragment;
        dialog.dismiss();
        String trimmedLine = this.versionLine.trim();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(settingsFragment.requireContext());
        dialogBuilder.setTitle("发现新版本");
        dialogBuilder.setMessage("当前版本: " + this.currentVersion + "\n最新版本: " + this.latestVersion + "\n\n" + "是否立即下载更新？");
        dialogBuilder.setPositiveButton("立即下载", new DialogClickListener(2, settingsFragment.requireActivity(), trimmedLine));
        dialogBuilder.setNegativeButton("稍后再说", null);
        dialogBuilder.show();
    }
}
