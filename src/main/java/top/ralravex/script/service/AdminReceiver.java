/*
 * A device-admin receiver that logs when admin rights are enabled or disabled and when lock-task
 * mode is entered or exited, calling the superclass handler before each log. When the user asks to
 * disable admin rights, it returns the warning that the system shows for confirmation.
 */
package top.ralravex.script.service;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdminReceiver extends DeviceAdminReceiver {
    private static final String TAG = "AdminReceiver";

    /**
     * Builds the component name that identifies this receiver, as device-policy calls taking an
     * admin component expect.
     */
    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context, AdminReceiver.class);
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        Log.d(TAG, "设备管理员已启用");
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        Log.d(TAG, "设备管理员已禁用");
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        Log.d(TAG, "请求禁用设备管理员");
        // The system shows this text to the user before admin rights are removed.
        return "禁用设备管理员将导致某些功能无法使用";
    }

    @Override
    public void onLockTaskModeEntering(Context context, Intent intent, String pkg) {
        super.onLockTaskModeEntering(context, intent, pkg);
        Log.d(TAG, "进入锁定任务模式: " + pkg);
    }

    @Override
    public void onLockTaskModeExiting(Context context, Intent intent) {
        super.onLockTaskModeExiting(context, intent);
        Log.d(TAG, "退出锁定任务模式");
    }
}
