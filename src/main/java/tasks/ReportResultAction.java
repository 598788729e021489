package tasks;

import android.widget.Toast;

import top.ralravex.script.scriptActivity.SettingsActivity;

/**
 * Posted to SettingsActivity's main handler after the report (qiwei webhook) was sent: tells the
 * user whether the webhook accepted it.
 */
public final class ReportResultAction implements Runnable {
    public final SettingsActivity activity;
    public final boolean success;
    public final int kind;

    public ReportResultAction(SettingsActivity activity, boolean success, int kind) {
        this.activity = activity;
        this.success = success;
        this.kind = kind;
    }

    @Override
    public void run() {
        Toast.makeText(activity, success ? "消息推送成功" : "消息推送失败", Toast.LENGTH_SHORT).show();
    }
}
