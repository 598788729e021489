/*
 * Runs on the UI thread once a newer version has been found. It replaces the progress dialog with
 * a prompt that shows the current and latest versions. The "download now" button is wired to
 * DialogClickListener with code 2 and the trimmed downloadUrl. The "later" button carries no
 * listener.
 */
package app.tools;

import app.dispatch.DialogClickListener;

import app.effect.AlertDialog2;
import app.effect.AlertParams;
import app.effect.BaseActivity;

import dialogs.AlertDialogBuilder;

public final class UpdateDialogTask implements Runnable {
    public final AlertDialog2 dialog;
    public final BaseActivity context;
    public final String downloadUrl;
    public final String latestVersion;
    public final String currentVersion;

    public UpdateDialogTask(final AlertDialog2 dialog, final BaseActivity context, final String downloadUrl,
                            final String latestVersion, final String currentVersion) {
        this.dialog = dialog;
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.latestVersion = latestVersion;
        this.currentVersion = currentVersion;
    }

    @Override
    public final void run() {
        this.dialog.dismiss();
        // downloadUrl is the raw first line of the version file, so surrounding whitespace is
        // removed before it reaches the download listener.
        final String trim = this.downloadUrl.trim();
        final BaseActivity context = this.context;
        final AlertDialogBuilder builder = new AlertDialogBuilder(context, 0);
        final AlertParams params = builder.params;
        params.title = "发现新版本";
        final StringBuilder sb = new StringBuilder("当前版本: ");
        sb.append(this.currentVersion);
        sb.append("\n最新版本: ");
        sb.append(this.latestVersion);
        sb.append("\n\n是否立即下载更新？");
        params.message = sb.toString();
        builder.setPositiveButton("立即下载", new DialogClickListener(2, context, trim));
        builder.setNegativeButton("稍后再说", null);
        builder.show();
    }
}
