package app.script.ui;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import top.ralravex.script.MyApplication;
import top.ralravex.script.service.ConsoleCode;
import top.ralravex.script.service.QueueService;

/**
 * Uncaught exception handler. Kind 0 is the app-wide handler installed by MyApplication: it logs
 * the crash and hands it on to the handler that was in place before. Kind 1 is given to script
 * threads: the error goes to the script console and only that thread ends.
 */
public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final int kind;

    public CrashLogHandler(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        switch (kind) {
            case 0: {
                Log.e("crash", "线程" + thread.getName() + "崩溃：" + writer);
                Thread.UncaughtExceptionHandler previous = ((MyApplication) context).defaultExceptionHandler;
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
                break;
            }
            default:
                QueueService.queueOffer(context, ConsoleCode.ERROR, "线程" + thread.getName() + "异常：" + writer);
                break;
        }
    }
}
