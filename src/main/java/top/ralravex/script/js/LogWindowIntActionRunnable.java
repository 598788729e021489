/*
 * Packs a LogWindowManager, an int value and an action kind into a Runnable that applies the value
 * as text size, text color, background color, alpha or maximum line count.
 */
package top.ralravex.script.js;

/**
 * 带整数参数的日志窗口操作
 */
public final class LogWindowIntActionRunnable implements Runnable {
    public final int value;
    public final LogWindowManager manager;
    public final int kind;

    public LogWindowIntActionRunnable(LogWindowManager logWindowManager, int value, int kind) {
        this.kind = kind;
        this.manager = logWindowManager;
        this.value = value;
    }

    @Override
    public final void run() {
        // Kinds 0 to 3 pick size, text color, background color and alpha in that order; any other
        // kind, for example 9, treats value as the line limit through applyMaxLines.
        switch (this.kind) {
            case 0:
                LogWindowManager.applyTextSize(this.manager, this.value);
                return;
            case 1:
                LogWindowManager.applyTextColor(this.manager, this.value);
                return;
            case 2:
                LogWindowManager.applyBackgroundColor(this.manager, this.value);
                return;
            case 3:
                LogWindowManager.applyAlpha(this.manager, this.value);
                return;
            default:
                LogWindowManager.applyMaxLines(this.manager, this.value);
                return;
        }
    }
}
