/*
 * Handles the buttons of the log screen, with one listener instance per button chosen by mode. The
 * listener reads and mutates LogActivity's paging state, which is currentPage and totalPages, and
 * its keyword and input views. Paging goes through loadPage. A keyword reset goes through LogTask
 * mode 0 on LogActivity.executor, which recounts the logs and then jumps to the last page.
 * Clearing the logs is only requested here through a confirmation dialog.
 */
package app.tools;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import app.dispatch.DialogButtonHandler;


import top.ralravex.script.ui.home.LogActivity;

public final class LogClickListener implements View.OnClickListener {
    public final LogActivity activity;
    public final int mode;

    public LogClickListener(LogActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final LogActivity logActivity = this.activity;
        // Mode 0 is previous page, 1 is next page, 2 is jump to the typed page, 3 clears the
        // keyword, 4 toggles the search view, and any other value asks to clear all logs.
        switch (mode) {
            case 0:
                // Nothing happens at the bounds; previous is ignored on page 1, and next is
                // ignored when currentPage has reached totalPages.
                int previousFrom = logActivity.currentPage;
                if (previousFrom > 1) {
                    logActivity.loadPage(previousFrom - 1);
                    return;
                }
                return;
            case 1:
                int nextFrom = logActivity.currentPage;
                if (nextFrom < logActivity.totalPages) {
                    logActivity.loadPage(nextFrom + 1);
                    return;
                }
                return;
            case 2:
                // Blank input is ignored silently. Non-numeric text shows an error toast. A number
                // outside 1..totalPages also shows an error toast and keeps the text; for example,
                // "7" with 5 pages is rejected. Only a valid page is loaded, and then the input is
                // cleared.
                String pageText = logActivity.pageInput.getText().toString().trim();
                if (!pageText.isEmpty()) {
                    try {
                        int page = Integer.parseInt(pageText);
                        if (page < 1 || page > logActivity.totalPages) {
                            Toast.makeText(logActivity, "页码超出范围", Toast.LENGTH_SHORT).show();
                        } else {
                            logActivity.loadPage(page);
                            logActivity.pageInput.setText("");
                        }
                        return;
                    } catch (NumberFormatException e) {
                        Toast.makeText(logActivity, "请输入有效页码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                return;
            case 3:
                logActivity.keywordInput.setText("");
                logActivity.keyword = "";
                // Reloading goes through LogTask mode 0 rather than loadPage, so the count is
                // refreshed off the UI thread and the view lands on the last page.
                LogActivity.executor.execute(new LogTask(logActivity, 0));
                return;
            case 4:
                // A visibility of 0 is View.VISIBLE. Hiding the view also drops the keyword and
                // reloads. Showing it only focuses the keyword input.
                if (logActivity.emptyView.getVisibility() == 0) {
                    logActivity.emptyView.setVisibility(View.GONE);
                    logActivity.keyword = "";
                    LogActivity.executor.execute(new LogTask(logActivity, 0));
                    return;
                } else {
                    logActivity.emptyView.setVisibility(View.VISIBLE);
                    logActivity.keywordInput.requestFocus();
                    return;
                }
            default:
                logActivity.getClass();
                // The logs are not deleted here; only the positive button, through
                // DialogButtonHandler with code 2, can act on it.
                new AlertDialog.Builder(logActivity).setTitle("确认清空").setMessage("确定要清空所有日志吗？").setPositiveButton("确定", new DialogButtonHandler(logActivity, 2)).setNegativeButton("取消", null).show();
                return;
        }
    }
}
