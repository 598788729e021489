package top.ralravex.script.service;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Console and error lines of scripts and of the app. SocketServerService polls the queue and
 * sends each line to the connected IDE; lines are queued only while it runs.
 */
public class QueueService {

    private static final Queue<String> queue = new ConcurrentLinkedQueue<>();

    public static void queueOffer(Context context, int code, String msg) {
        if (code == ConsoleCode.ERROR) {
            Log.e("error", msg);
        } else {
            Log.d("debug", msg);
        }
        if (!SocketServerService.isRunning()) return;
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        queue.offer(time + "     " + (code == ConsoleCode.ERROR ? "[error] " : "") + msg);
    }

    public static Queue<String> getQueue() {
        return queue;
    }

    public static void clear() {
        queue.clear();
    }
}
