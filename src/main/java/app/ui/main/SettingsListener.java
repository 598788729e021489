package app.ui.main;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.tools.MenuItem2;

import executor.BackgroundExecutor;

import settings.OnSettingClickListener;
import settings.OnSettingSwitchListener;

import top.ralravex.script.ui.home.LogActivity;

/**
 * The same class serves as both item-click and switch-change listener. SettingsFragment registers
 * a separate instance for each.
 */
public final class SettingsListener implements OnSettingClickListener, OnSettingSwitchListener {
    public final SettingsFragment fragment;

    public SettingsListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    /**
     * A settings row was clicked (dispatched by app.form.widgets.ActionClickListener): 3 opens the
     * log viewer, 4 checks for an update, 5 does nothing, 6 asks before cleaning the project files.
     */
    public void onItemClick(int position) {
        SettingsFragment fragment = this.fragment;
        MenuItem2 settingItem = (MenuItem2) fragment.items.get(position);
        switch (settingItem.getFunctionType()) {
            case 3: // 查看运行日志
                try {
                    // A failure to open the log screen is shown as a toast instead of ending the
                    // click with an exception.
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
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.requireContext());
                dialogBuilder.setTitle("清理项目文件");
                dialogBuilder.setMessage("此操作将删除所有项目文件，包括脚本、配置、缓存等。此操作不可恢复，确定要继续吗？");
                // Cleaning starts only from the positive button: a wait dialog, then UpdateTask 2
                // off the UI thread. Cancel attaches no handler.
                dialogBuilder.setPositiveButton("确定", (dialog, which) -> {
                    AlertDialog.Builder cleanBuilder = new AlertDialog.Builder(fragment.requireContext());
                    cleanBuilder.setTitle("正在清理...");
                    cleanBuilder.setMessage("请稍候，正在清理项目文件...");
                    cleanBuilder.setCancelable(false);
                    AlertDialog cleanDialog = cleanBuilder.show();
                    BackgroundExecutor.execute(new UpdateTask(fragment, cleanDialog, 2));
                });
                dialogBuilder.setNegativeButton("取消", null);
                dialogBuilder.show();
                break;
            case 4: // 检查应用更新
                AlertDialog.Builder updateDialogBuilder = new AlertDialog.Builder(fragment.requireContext());
                updateDialogBuilder.setTitle("检查更新");
                updateDialogBuilder.setMessage("正在检查应用更新，请稍候...");
                // Not cancelable, so the user cannot dismiss the wait dialog. The dialog is handed
                // to UpdateTask along with the fragment.
                updateDialogBuilder.setCancelable(false);
                AlertDialog updateDialog = updateDialogBuilder.show();
                BackgroundExecutor.execute(new UpdateTask(fragment, updateDialog, 1));
                break;
            default:
                // 未知功能类型
                Toast.makeText(fragment.requireContext(), "未知功能类型: " + settingItem.getFunctionType(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The "关闭优化" row (type 5) opens the system battery optimization settings; the switch is
     * set from the real state again when the fragment resumes.
     */
    @Override
    public void onSwitchChanged(MenuItem2 item, boolean checked) {
        if (item.getFunctionType() == 5) {
            fragment.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        }
    }
}
