package top.ralravex.script.js;

import android.content.Context;
import android.content.Intent;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;

import top.ralravex.script.service.RalravexScriptServerService;

/**
 * Keeps the app in the foreground for scripts: RalravexScriptServerService shows a notification
 * (setContent) and calls the registered function each time it is started.
 */
public class ForegroundServiceBridge {
    private final Context context;
    private final Scriptable scope;
    private ContextActionRunner listener;

    public ForegroundServiceBridge(Context context, Scriptable scope) {
        this.context = context;
        this.scope = scope;
    }

    /**
     * Title and text of the notification; read when the service is created.
     */
    public void setContent(String title, String content) {
        RalravexScriptServerService.setContent(title, content);
    }

    /**
     * fn runs (in a new Rhino Context) every time the service is started.
     */
    public void onStart(Callable fn) {
        listener = new ContextActionRunner(fn, scope);
        RalravexScriptServerService.registerListener(listener);
    }

    public void start() {
        context.startForegroundService(new Intent(context, RalravexScriptServerService.class));
    }

    public void stop() {
        RalravexScriptServerService.registerListener(null);
        context.stopService(new Intent(context, RalravexScriptServerService.class));
    }

    /**
     * The script has ended: its onStart function is no longer called.
     */
    public void close() {
        RalravexScriptServerService.unregisterListener(listener);
    }

    public static Object callInContext(Callable callable, Scriptable scope, org.mozilla.javascript.Context cx) {
        return callable.call(cx, scope, scope, new Object[0]);
    }

    public static void runCallable(Callable callable, Scriptable scope) {
        ContextFactory.getGlobal().call(new ContextActionRunner(callable, scope));
    }
}
