/*
 * Forwards each posted or removed status-bar notification to one static callback as package name,
 * title and text, logging each event first. The callback is a static field, so whatever was last
 * passed to setOnNotificationReceived receives events from the system-run service instance; with
 * none set, events are only logged.
 */
package top.ralravex.script.service;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class NotificationService extends NotificationListenerService {
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        Bundle extras = sbn.getNotification().extras;
        // Missing or null entries become empty strings, so the listener never receives null text.
        // Apps post title and text as CharSequence (often styled), which getString would drop.
        String title = extras.getCharSequence(Notification.EXTRA_TITLE, "").toString();
        String text = extras.getCharSequence(Notification.EXTRA_TEXT, "").toString();
        Log.d("debug", "消息来了" + packageName + ":" + title + ":" + text);
        if (listener!= null) {
            listener.onNotification(packageName, title, text);
        }
    }
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        Bundle extras = sbn.getNotification().extras;
        // Same empty-string defaults as for posted notifications, so removal reports carry
        // matching values.
        String title = extras.getCharSequence(Notification.EXTRA_TITLE, "").toString();
        String text = extras.getCharSequence(Notification.EXTRA_TEXT, "").toString();
        Log.d("debug", "消息来了2" + packageName + ":" + title + ":" + text);
        if (listener!= null) {
            listener.onNotificationRemoved(packageName, title, text);
        }
    }

    /**
     * Holds one listener only: a later registration replaces the earlier one, and registering null
     * stops forwarding.
     */
    private static OnNotificationReceived listener = null;

    public static void setOnNotificationReceived(OnNotificationReceived listener) {
        NotificationService.listener = listener;
        Log.d("debug","消息来了");
    }

    public interface OnNotificationReceived {
        void onNotification(String packageName, String title, String text);
        void onNotificationRemoved(String packageName, String title, String text);
    }
}
