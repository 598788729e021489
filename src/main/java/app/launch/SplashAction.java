package app.launch;

import android.content.Intent;

import top.ralravex.script.MainActivity;
import top.ralravex.script.ScriptActivity;
import top.ralravex.script.SplashActivity;

/**
 * Posted by SplashActivity when the splash time is over: opens the script app's home
 * (ScriptActivity) when showHome is set, otherwise the runner's MainActivity, then closes the
 * splash.
 */
public final class SplashAction implements Runnable {
    public final SplashActivity activity;
    public final boolean showHome;
    public final int kind;

    public SplashAction(SplashActivity activity, boolean showHome, int kind) {
        this.activity = activity;
        this.showHome = showHome;
        this.kind = kind;
    }

    @Override
    public void run() {
        Intent intent;
        if (showHome) {
            intent = new Intent(activity, ScriptActivity.class);
        } else {
            intent = new Intent(activity, MainActivity.class);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
