/*
 * Runnable whose type picks one step of the update check or project cleanup flows in
 * SettingsFragment. SettingsListener runs types 1 and 2 through BackgroundExecutor because they
 * block on network or disk. checkForUpdate posts types 0, 3 and 4 to the UI thread. Those dismiss
 * the wait dialog and show the outcome.
 */
package app.ui.main;

import java.io.File;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.ui.DeferredTask;

import top.ralravex.script.func.ScriptUtils;

public final class UpdateTask implements Runnable {
    public final int type;

    public final SettingsFragment fragment;

    public final AlertDialog dialog;

    public UpdateTask(SettingsFragment settingsFragment, AlertDialog dialog, int type) {
        this.type = type;
        this.fragment = settingsFragment;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        SettingsFragment settingsFragment = this.fragment;
        switch (type) {
            case 0:
                dialog.dismiss();
                settingsFragment.showUpdateError("无法获取版本信息");
                break;
            case 1:
                SettingsFragment.checkForUpdate(settingsFragment, dialog);
                break;
            // Deletes every child of the script storage directory but keeps the directory itself,
            // then posts the total deletion count to the UI thread through DeferredTask type 2. If
            // the directory is missing, is not a directory or cannot be listed, nothing is posted
            // and the dialog is left as it is.
            case 2:
                try {
                    String storageDir = ScriptUtils.getStorageDir();
                    File file = new File(storageDir);
                    if (file.exists() && file.isDirectory()) {
                        File[] children = file.listFiles();
                        if (children != null) {
                            int length = children.length;
                            int deletedCount = 0;
                            for (int index = 0; index < length; index++) {
                                File child = children[index];
                                deletedCount += SettingsFragment.deleteRecursively(child);
                                SettingsFragment.calculateSize(child);
                            }
                            settingsFragment.requireActivity().runOnUiThread(new DeferredTask(settingsFragment, dialog, deletedCount, 2));
                        }
                    }
                } catch (Exception e) {
                    // Failures are reported with ErrorRunnable type 1, the cleanup toast, and only
                    // while the fragment is still attached to an activity.
                    FragmentActivity activity = settingsFragment.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new ErrorRunnable(settingsFragment, dialog, e, 1));
                    }
                }
                break;
            case 3:
                dialog.dismiss();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(settingsFragment.requireContext());
                dialogBuilder.setTitle("检查完成");
                dialogBuilder.setMessage("当前已是最新版本，无需更新");
                dialogBuilder.setPositiveButton("确定", null);
                dialogBuilder.show();
                break;
            // Reached with type 4 from checkForUpdate when the version line contains no matching
            // release file name.
            default:
                dialog.dismiss();
                settingsFragment.showUpdateError("版本信息格式错误");
                break;
        }
    }
}
