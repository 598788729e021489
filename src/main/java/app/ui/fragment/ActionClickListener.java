/*
 * Routes clicks on the account screen's buttons by the action code given at construction: 0 and 1
 * open the email and password dialogs, 2 opens the membership purchase screen, and any other code
 * asks to confirm logout.
 */
package app.ui.fragment;

import app.coroutine.UiHelper;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.task2.TaskRunnable;

import top.ralravex.script.R;
import top.ralravex.script.ui.home.activity.MembershipPackPayActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final AccountFragment owner;

    public ActionClickListener(AccountFragment fragment, int action) {
        this.action = action;
        this.owner = fragment;
    }

    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                AccountFragment accountFragment = this.owner;
                // Login and register both pass task code 12 and a null title; they differ only in
                // the dialog shown: the email dialog logs in, the password dialog registers.
                UiHelper.showEmailDialog(new TaskRunnable(accountFragment, 12), null, accountFragment);
                return;
            case 1:
                UiHelper.showPasswordDialog(new TaskRunnable(this.owner, 12), null, this.owner);
                return;
            case 2:
                Fragment fragment = this.owner;
                // Uses the fragment's context, so the fragment must still be attached when the
                // button is clicked, or requireContext throws.
                fragment.startActivity(new Intent(fragment.requireContext(), MembershipPackPayActivity.class));
                return;
            // Covers action 3 and any other code; the null negative listener lets 取消 just close
            // the dialog.
            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.requireContext(), 0);
                builder.setTitle(R.string.title_account_logout);
                builder.setMessage("确定退出当前账号？退出后将无法使用打包功能，可再次登录。");
                builder.setNegativeButton("取消", null);
                // ConfirmDialogListener action 1 performs the logout once 退出 is pressed.
                builder.setPositiveButton("退出", new ConfirmDialogListener(this.owner, 1));
                builder.show();
                return;
        }
    }
}
