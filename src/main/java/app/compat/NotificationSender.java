package app.compat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts notifications, each under its own id so a later one does not replace an earlier one.
 */
public final class NotificationSender {
    private static final AtomicInteger nextId = new AtomicInteger(1000);
    private final Context context;

    public NotificationSender(Context context) {
        this.context = context;
    }

    public void send(Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(nextId.getAndIncrement(), notification);
        }
    }
}
