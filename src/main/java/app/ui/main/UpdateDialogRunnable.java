package app.ui.main;

import app.task.DialogActionListener;

/**
 * Replaces the progress dialog with a download prompt once a newer version is found.
 */
public final class UpdateDialogRunnable implements Runnable {

    public final i.l_2 dialog;
    public final String versionLine;
    public final String latestVersion;
    public final String currentVersion;
    public final SettingsFragment fragment;

    public UpdateDialogRunnable(SettingsFragment settingsFragment, i.l_2 dialog, String versionLine, String latestVersion,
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
        i.l_2 dialog = this.dialog;
        dialog.dismiss();
        // The raw version.txt line, trimmed, goes to the download action. Only the parsed versions
        // are shown to the user.
        String trim = this.versionLine.trim();
        V2.b_2 dialogBuilder = new V2.b_2(settingsFragment.B());
        i.i_2 params = dialogBuilder.a;
        params.d = "发现新版本";
        params.f = "当前版本: " + this.currentVersion + "\n最新版本: " + this.latestVersion + "\n\n" + "是否立即下载更新？";
        dialogBuilder.e("立即下载", new DialogActionListener(2, settingsFragment, trim));
        dialogBuilder.d("稍后再说", null);
        dialogBuilder.c();
    }
}
