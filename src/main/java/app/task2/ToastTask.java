package app.task2;

import top.ralravex.script.js.floatDialogs.FloatDialogs;

/**
 * Shows a float toast on the main thread: kind 1 short, any other kind long.
 */
public final class ToastTask implements Runnable {
    public final String message;
    public final int kind;

    public ToastTask(String message, int kind) {
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            FloatDialogs.showShortToast(message);
        } else {
            FloatDialogs.showLongToast(message);
        }
    }
}
