/*
 * Shows a message in an AlertDialog with a fixed title and a cancel button. Android allows UI work
 * only on the main thread, so the dialog is built directly only when the caller is already on it;
 * from any other thread a DialogRunnable carrying the same context and message is posted to the
 * main looper.
 */
package app.coroutine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import top.ralravex.script.func.DialogCancelListener;
import top.ralravex.script.func.DialogRunnable;

public abstract class DialogUtils {
    public static void showMessageDialog(Context context, String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
            builder.setMessage(message);
            builder.setTitle("温馨提示");
            builder.setNegativeButton("取消", new DialogCancelListener(context, 0));
            builder.show();
        } else {
            new Handler(Looper.getMainLooper()).post(new DialogRunnable(context, 0, message));
        }
    }
}
