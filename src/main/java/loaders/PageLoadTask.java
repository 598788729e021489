package loaders;

import android.util.Log;

import java.util.List;

import app.ui.DeferredTask;

import top.ralravex.script.entry.LogEntry;
import top.ralravex.script.ui.home.LogActivity;

/**
 * Loads one page (1000 rows, oldest first) of LogActivity's logs on its executor, filtered by the
 * activity's keyword when one is set, and hands the rows to the UI thread (DeferredTask 1).
 */
public final class PageLoadTask implements Runnable {
    public static final int PAGE_SIZE = 1000;

    public final LogActivity activity;
    public final int page;
    public final int kind;

    public PageLoadTask(LogActivity activity, int page, int kind) {
        this.activity = activity;
        this.page = page;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            int offset = (page - 1) * PAGE_SIZE;
            String keyword = activity.keyword;
            List<LogEntry> list;
            if (keyword == null || keyword.isEmpty()) {
                list = activity.database.getLogDao().getPage(PAGE_SIZE, offset);
            } else {
                // A search counts its own pages.
                int count = activity.database.getLogDao().getSearchCount(keyword);
                activity.totalPages = count > 0 ? (int) Math.ceil(count / (double) PAGE_SIZE) : 1;
                list = activity.database.getLogDao().searchPage(keyword, PAGE_SIZE, offset);
            }
            if (!activity.isDestroyed) {
                activity.runOnUiThread(new DeferredTask(page, activity, list, kind));
            }
        } catch (Exception e) {
            Log.e("LogActivity", "Load page failed", e);
        }
    }
}
