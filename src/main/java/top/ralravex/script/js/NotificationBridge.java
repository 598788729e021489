/*
 * Passes NotificationService events into a script. listen hands one listener to the static setter
 * NotificationService.setOnNotificationReceived; for each posted or removed notification, that
 * listener runs the matching JS function in a global Rhino Context through a
 * NotificationContextAction, using code 0 for posted and 1 for removed. stop passes null to the
 * same setter. The static invoke methods call the function with packageName, title and text as its
 * arguments and scope as this.
 */
package top.ralravex.script.js;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;

import top.ralravex.script.service.NotificationService;

/**
 * Notifications for scripts: listen(onPosted, onRemoved) has NotificationService call
 * fn(packageName, title, text) for each notification posted or removed; stop() ends it. Needs the
 * notification access the user grants (access.requestNotificationAccess).
 */
public class NotificationBridge {
    private final Scriptable scope;

    public NotificationBridge(Scriptable scope) {
        this.scope = scope;
    }

    public void listen(Callable onPosted, Callable onRemoved) {
        NotificationService.setOnNotificationReceived(new NotificationService.OnNotificationReceived() {
            @Override
            public void onNotification(String packageName, String title, String text) {
                // Either function may be null; events of that kind are then skipped.
                if (onPosted != null) {
                    ContextFactory.getGlobal().call(new NotificationContextAction(packageName, title, text, onPosted, scope, 0));
                }
            }

            @Override
            public void onNotificationRemoved(String packageName, String title, String text) {
                if (onRemoved != null) {
                    ContextFactory.getGlobal().call(new NotificationContextAction(packageName, title, text, onRemoved, scope, 1));
                }
            }
        });
    }

    public void stop() {
        NotificationService.setOnNotificationReceived(null);
    }

    /**
     * Both invoke methods have identical bodies and differ only in which action mode uses them.
     */
    public static Object invokePostedCallback(String packageName, String title, String text, Callable callable, Scriptable scope, org.mozilla.javascript.Context cx) {
        return callable.call(cx, scope, scope, new Object[]{packageName, title, text});
    }

    public static Object invokeRemovedCallback(String packageName, String title, String text, Callable callable, Scriptable scope, org.mozilla.javascript.Context cx) {
        return callable.call(cx, scope, scope, new Object[]{packageName, title, text});
    }
}
