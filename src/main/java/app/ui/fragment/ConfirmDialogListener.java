/*
 * Runs the work behind a confirmed dialog: action 0 starts a background cleanup behind a progress
 * dialog, and any other action logs out at once and refreshes the account screen.
 */
package app.ui.fragment;

import app.coroutine.AccountUtils;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.task2.ActionRunner;
import executor.BackgroundExecutor;

/**
 * Handles positive buttons of AccountFragment dialogs. The action passed in picks the behaviour,
 * and the clicked button index (which) is ignored.
 */
public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AccountFragment owner;

    public ConfirmDialogListener(AccountFragment fragment, int action) {
        this.action = action;
        this.owner = fragment;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                AccountFragment accountFragment = this.owner;
                AlertDialog.Builder builder = new AlertDialog.Builder(accountFragment.requireContext(), 0);
                builder.setTitle("正在清理...");
                builder.setMessage("请稍候，正在清理项目文件...");
                // Not cancelable, so back presses and outside taps cannot dismiss it while the
                // background task runs.
                builder.setCancelable(false);
                AlertDialog dialog = builder.show();
                // The shown dialog is handed to the runner along with the fragment, so that task
                // holds the only reference needed to close it.
                BackgroundExecutor.execute(new ActionRunner(17, accountFragment, dialog));
                return;
            default:
                // Logout runs before the refresh so refreshAccountState reads the logged-out state
                // and shows the logged-out panel.
                AccountUtils.logout(this.owner.requireContext());
                this.owner.refreshAccountState();
                Toast.makeText(this.owner.requireContext(), "已退出登录", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
