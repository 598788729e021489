/*
 * Packs a LogWindowManager and an action kind into a Runnable that shows, hides, clears or closes
 * the log window when run.
 */
package top.ralravex.script.js;

/**
 * runnable 包装类
 */
public final class LogWindowManagerActionRunnable implements Runnable {
    public final LogWindowManager manager;
    public final int kind;

    public LogWindowManagerActionRunnable(LogWindowManager logWindowManager, int kind) {
        this.kind = kind;
        this.manager = logWindowManager;
    }

    @Override
    public final void run() {
        // 0 shows, 1 hides and 2 clears; any other kind, for example 7, reaches applyClose, so an
        // unexpected kind closes the window.
        switch (this.kind) {
            case 0:
                LogWindowManager.applyShow(this.manager);
                return;
            case 1:
                LogWindowManager.applyHide(this.manager);
                return;
            case 2:
                LogWindowManager.applyClear(this.manager);
                return;
            default:
                LogWindowManager.applyClose(this.manager);
                return;
        }
    }
}
