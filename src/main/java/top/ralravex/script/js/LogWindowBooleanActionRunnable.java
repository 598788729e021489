/*
 * Packs a LogWindowManager, a boolean and an action kind into a Runnable that applies either the
 * touchable or the visible setting when run.
 */
package top.ralravex.script.js;

/**
 * 带布尔参数的日志窗口操作
 */
public final class LogWindowBooleanActionRunnable implements Runnable {
    public final boolean flag;
    public final LogWindowManager manager;
    public final int kind;

    public LogWindowBooleanActionRunnable(LogWindowManager logWindowManager, boolean flag, int kind) {
        this.kind = kind;
        this.manager = logWindowManager;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Kind 0 sets touchability and any other value sets visibility, with flag passed on
        // unchanged in both cases.
        switch (this.kind) {
            case 0:
                LogWindowManager.applyTouchable(this.manager, this.flag);
                return;
            default:
                LogWindowManager.applyVisible(this.manager, this.flag);
                return;
        }
    }
}
