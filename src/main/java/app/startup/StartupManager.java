package app.startup;

import android.content.Context;

import top.ralravex.script.service.SocketServer;

/**
 * Started once per process by SplashActivity, right after it has read socketPort from the config:
 * runs the TCP SocketServer on that port in a background thread.
 */
public final class StartupManager {
    private static StartupManager instance;

    public final Context context;
    public boolean started;

    private StartupManager(Context context) {
        this.context = context;
    }

    public static synchronized StartupManager getInstance(Context context) {
        if (instance == null) {
            instance = new StartupManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        new Thread(new SocketServer(context), "SocketServer").start();
    }
}
