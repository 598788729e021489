/*
 * Gives scripts the clipboard and toasts: each public method posts a SystemActionRunnable with the
 * text and a code, 0 for clipboard and 1 for toast, to the main looper. The static apply methods
 * then do the work there using the stored context.
 */
package top.ralravex.script.js.system;

import top.ralravex.script.js.SystemActionRunnable;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * System helpers for scripts: the clipboard and toasts, both done on the main thread
 * (SystemActionRunnable).
 */
public class System {
    private final Context context;

    public System(Context context) {
        this.context = context;
    }

    public void setClipboard(String text) {
        new Handler(Looper.getMainLooper()).post(new SystemActionRunnable(this, text, 0));
    }

    public void toast(String text) {
        new Handler(Looper.getMainLooper()).post(new SystemActionRunnable(this, text, 1));
    }

    public static void applyClipboard(System system, String text) {
        ClipboardManager clipboard = (ClipboardManager) system.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable, the text is dropped without any error; the clip
        // is labelled "text".
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static void applyToast(System system, String text) {
        Toast.makeText(system.context, text, Toast.LENGTH_SHORT).show();
    }
}
