/*
 * Carries one notification's package name, title and text, plus a Rhino callback and scope, as a
 * ContextAction so the callback runs through NotificationBridge inside a Rhino Context. The kind
 * chooses the posted or the removed handler.
 */
package top.ralravex.script.js;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.Scriptable;

/**
 * 通知监听
 */
public final class NotificationContextAction implements ContextAction {
    public final String packageName;
    public final String title;
    public final String text;
    public final Callable callback;
    public final Scriptable scope;
    public final int kind;

    public NotificationContextAction(String packageName, String title, String text, Callable callback, Scriptable scope, int kind) {
        this.kind = kind;
        this.packageName = packageName;
        this.title = title;
        this.text = text;
        this.callback = callback;
        this.scope = scope;
    }

    @Override // org.mozilla.javascript.ContextAction
    public final Object run(Context context) {
        // The Context given to run is forwarded unchanged; kind 0 reports a posted notification,
        // any other value a removed one, and the handler's return value becomes run's result.
        switch (this.kind) {
            case 0: {
                return NotificationBridge.invokePostedCallback(packageName, title, text, callback, this.scope, context);
            }
            default: {
                return NotificationBridge.invokeRemovedCallback(packageName, title, text, callback, this.scope, context);
            }
        }
    }
}
