/*
 * Debounces text typed into the log search box. Each edit cancels the runnable posted for the
 * previous edit and posts a new ActionRunner, built with code 9 and the current Editable, to run
 * 300 ms later. As a result, only the last edit in a burst of typing reaches the runner.
 */
package app.tools;

import app.task2.ActionRunner;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import top.ralravex.script.ui.home.LogActivity;

public final class SearchWatcher implements TextWatcher {
    public final LogActivity activity;
    public ActionRunner pendingSearch;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the watcher, so the
     * delayed runner runs on that thread.
     */
    public final Handler handler = new Handler();

    public SearchWatcher(final LogActivity logActivity) {
        this.activity = logActivity;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        final ActionRunner pendingSearch = this.pendingSearch;
        final Handler handler = this.handler;
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
        }
        // A new runner is created each time because removeCallbacks matches by instance, and
        // pendingSearch must always point at the one that is still queued.
        this.pendingSearch = new ActionRunner(9, this, editable);
        handler.postDelayed(this.pendingSearch, 300L);
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
    }
}
