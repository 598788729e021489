/*
 * Runs the log-list work that crosses threads, with the step chosen by mode. Mode 0 runs on a
 * background executor: it queries the total log count into requestSeq and then posts mode 3 to the
 * UI thread. The default branch, reached by mode 3, turns that count into totalPages and loads the
 * last page. Mode 1 deletes every log and then posts mode 2 on the UI thread, which resets the
 * adapter and the paging state. requestSeq is the shared field that carries the count between the
 * two threads.
 */
package app.tools;

import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import top.ralravex.script.ui.home.LogActivity;

public final class LogTask implements Runnable {
    public final LogActivity activity;
    public final int mode;

    public LogTask(LogActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        LogActivity logActivity = this.activity;
        switch (mode) {
            case 0:
                logActivity.getClass();
                try {
                    // Both a failed count query and a destroyed activity stop here without posting
                    // the UI step. Only mode 0 catches exceptions; mode 1 lets a failing deleteAll
                    // propagate.
                    logActivity.requestSeq = logActivity.database.getLogDao().getTotalCount();
                    if (!logActivity.isDestroyed) {
                        logActivity.runOnUiThread(new LogTask(logActivity, 3));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Log.e("LogActivity", "Load last page failed", e);
                    return;
                }
            case 1:
                logActivity.database.getLogDao().deleteAll();
                logActivity.runOnUiThread(new LogTask(logActivity, 2));
                return;
            case 2:
                logActivity.adapter.setData(new ArrayList());
                logActivity.currentPage = 1;
                logActivity.totalPages = 1;
                // The paging is reset to a single empty page, so the next count-based load starts
                // from zero.
                logActivity.requestSeq = 0;
                logActivity.updatePager();
                Toast.makeText(logActivity, "清空成功", Toast.LENGTH_SHORT).show();
                return;
            default:
                if (!logActivity.isDestroyed) {
                    int count = logActivity.requestSeq;
                    // Each page holds 1000 entries, rounded up; for example, 2500 logs give
                    // ceil(2.5) = 3 pages, and 0 logs still count as 1 page, so loadPage always
                    // gets a page of at least 1.
                    int pageCount = count > 0 ? (int) Math.ceil(count / 1000.0d) : 1;
                    logActivity.totalPages = pageCount;
                    logActivity.loadPage(pageCount);
                    return;
                }
                return;
        }
    }
}
