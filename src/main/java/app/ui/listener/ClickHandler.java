/*
 * Handles clicks for two kinds of owners, chosen by the constructor used: kind 0 deletes one image
 * from the image picker preference, and kind 1 dispatches a settings row by its function type. The
 * owner adapter and index are fixed when the handler is built, so the index must still match the
 * row when the click arrives. Deleting edits the preference's URI list, which ImagePickerAdapter
 * also reads, tells the adapter's observable what changed and saves the result. The settings
 * branch opens the log screen, a cleanup confirmation or an update check dialog, or reports an
 * unknown type.
 */
package app.ui.listener;

import app.ui.main.SettingsFragment;
import app.ui.main.SettingsListener;
import app.ui.main.UpdateTask;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import adapter.ItemClickListener;
import adapter.SettingsAdapter;
import callback.DialogClickHandler;
import dialog.AlertDialogParams;
import dialog.AppDialog;
import dialog.DialogBuilder;
import executor.AsyncExecutor;
import item.SettingItem;

import java.util.HashSet;

import top.ralravex.script.ui.form.RalravexScriptImagePickerPreference;
import top.ralravex.script.ui.home.LogActivity;

import alert.AlertDialogBuilder;
import recycler.ItemAdapter;
import recycler.ItemObservable;

public final class ClickHandler implements View.OnClickListener {
    public ClickHandler(ImagePickerAdapter adapter, int position) {
        this.owner = adapter;
        this.index = position;
        this.kind = 0;
    }

    public ClickHandler(SettingsAdapter holder ,int index ,SettingItem item) {
        this.owner = holder;
        this.index = index;
        this.kind = 1;
    }

    /**
     * 0 for an image delete button and 1 for a settings row; any value other than 0 takes the
     * settings path.
     */
    public final int kind;
    public final ItemAdapter owner;
    public final int index;


    @Override
    public final void onClick(View v) {
        switch (this.kind){
            case 0:
                ImagePickerAdapter imagePickerAdapter = (ImagePickerAdapter) this.owner;
                RalravexScriptImagePickerPreference ralravexScriptImagePickerPreference = imagePickerAdapter.preference;
                // Removing at index shifts every later URI down by one, so the removal notice is
                // followed by a change notice starting at index, which lets later rows refresh
                // their content and captured positions.
                ralravexScriptImagePickerPreference.imageUris.remove(this.index);
                ItemObservable notifier = imagePickerAdapter.observable;
                notifier.notifyRangeRemoved(this.index, 1);
                notifier.notifyRangeChanged(this.index, ralravexScriptImagePickerPreference.imageUris.size(), null);
                // The list is saved as a HashSet, so the stored value keeps neither the order nor
                // any duplicates of the list.
                ralravexScriptImagePickerPreference.persistValues(new HashSet<>(ralravexScriptImagePickerPreference.imageUris));
                ralravexScriptImagePickerPreference.refresh();
                break;
            default:
                SettingsAdapter holder = (SettingsAdapter) this.owner;
                // With no item click listener set, a settings click does nothing; a listener that
                // is set must be a SettingsListener, or the cast throws.
                ItemClickListener l = holder.itemClickListener;
                if (l != null){
                    SettingsListener _l = (SettingsListener) l;
                    SettingsFragment fragment = _l.fragment;

                    // The adapter position is used directly as an index into the fragment's items
                    // list, so both must stay in step.
                    SettingItem settingItem = (SettingItem) fragment.items.get(this.index);

                    switch (settingItem.getFunctionType()) {
                        case 3: // 查看运行日志
                            // If the log screen cannot be started, the failure is shown in a short
                            // toast instead of escaping the click handler.
                            try {
                                Intent intentLog = new Intent(fragment.requireContext(), LogActivity.class);
                                fragment.startActivity(intentLog);
                            } catch (Exception e) {
                                Toast.makeText(fragment.requireContext(), "无法打开日志查看器: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            break;
                        case 5: // 不做处理
                            break;
                        case 6: // 清理项目文件功能
                            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(fragment.requireContext());
                            AlertDialogParams cleanParams = dialogBuilder.params;
                            cleanParams.title = "清理项目文件";
                            cleanParams.message = "此操作将删除所有项目文件，包括脚本、配置、缓存等。此操作不可恢复，确定要继续吗？";
                            // Deletion can go ahead only through the positive button, which is
                            // handled by DialogClickHandler with mode 3 on the fragment.
                            dialogBuilder.setPositiveButton("确定", new DialogClickHandler(fragment, 3));
                            dialogBuilder.setNegativeButton("取消", null);
                            dialogBuilder.show();
                            break;
                        case 4: // 检查应用更新
                            DialogBuilder updateDialogBuilder = new AlertDialogBuilder(fragment.requireContext());
                            AlertDialogParams updateParams = updateDialogBuilder.params;
                            updateParams.title = "检查更新";
                            updateParams.message = "正在检查应用更新，请稍候...";
                            // The progress dialog cannot be cancelled by the user; it is handed to
                            // UpdateTask, which AsyncExecutor then runs.
                            updateParams.cancelable = false;
                            AppDialog updateDialog = updateDialogBuilder.show();
                            UpdateTask updateWorker = new UpdateTask(fragment, updateDialog, 1);
                            AsyncExecutor.execute(updateWorker);
                            break;
                        default:
                            // 未知功能类型
                            Toast.makeText(fragment.requireContext(), "未知功能类型: " + settingItem.getFunctionType(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
        }

    }

}
