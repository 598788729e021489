/*
 * Lets scripts grant runtime permissions, query grant status, set the permission policy, install
 * and uninstall APKs, and hide or show apps through DevicePolicyManager and PackageInstaller.
 * Every public method first calls checkDeviceOwner and returns false without acting when this
 * app's own package is not the device owner. Each method then looks up the policy service again
 * and names AdminReceiver's component as the admin. Exceptions are caught, logged and turned into
 * false, so scripts never see a throw. For install and uninstall, true only means the request was
 * handed to the system, not that it finished.
 */
package top.ralravex.script.js;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import top.ralravex.script.service.AdminReceiver;

/**
 * 设备应用管理模块
 * 
 * 提供应用安装、卸载、隐藏、权限授予等功能
 */
public class DeviceApp {
    private static final String TAG = "DeviceApp";
    
    /**
     * Used for system service lookups, the own package name and the PackageManager, and its
     * runtime class is the target of the status intents in installPackage and uninstallPackage.
     */
    protected Context context;
    
    public DeviceApp(Context context) {
        this.context = context;
    }
    
    /**
     * 检查Device Owner权限
     */
    private boolean checkDeviceOwner() {
        // Any exception from the lookup or the query gives false, so an error looks the same to
        // callers as not being device owner.
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) 
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm == null) {
                return false;
            }
            return dpm.isDeviceOwnerApp(context.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 授予运行时权限
     * 
     * @param packageName 应用包名
     * @param permission 权限名称（如 "android.permission.WRITE_SETTINGS"）
     * @return 是否成功
     */
    public boolean grantRuntimePermission(String packageName, String permission) {
        try {
            if (!checkDeviceOwner()) {
                Log.w(TAG, "不是Device Owner，无法授予权限");
                return false;
            }
            
            DevicePolicyManager dpm = (DevicePolicyManager) 
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm == null) return false;
            
            // 授予权限
            boolean result = dpm.setPermissionGrantState(
                AdminReceiver.getComponentName(context),
                packageName,
                permission,
                DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED
            );
            
            // A false result means the platform refused the grant, for example for an unknown
            // package or permission, and the false is passed on to the caller.
            if (result) {
                Log.d(TAG, "权限授予成功: " + packageName + ", " + permission);
            } else {
                Log.w(TAG, "权限授予失败: " + packageName + ", " + permission);
            }
            
            return result;
        } catch (Exception e) {
            Log.e(TAG, "授予权限失败", e);
            return false;
        }
    }
    
    /**
     * 检查权限是否已授予
     * 
     * @param packageName 应用包名
     * @param permission 权限名称
     * @return 是否已授予
     */
    public boolean isPermissionGranted(String packageName, String permission) {
        try {
            if (!checkDeviceOwner()) {
                Log.w(TAG, "不是Device Owner，无法查询权限状态");
                return false;
            }
            
            DevicePolicyManager dpm = (DevicePolicyManager) 
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm == null) return false;
            
            // The status comes from PackageManager.checkPermission, which takes the permission
            // first and the package second, and reports the package's current grant rather than a
            // policy-set grant state.
            int grantState = context.getPackageManager().checkPermission(
                permission,
                packageName
            );
            
            // Only PERMISSION_GRANTED gives true; any other state, and the non-owner path above,
            // gives false.
            return grantState == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Log.e(TAG, "查询权限状态失败", e);
            return false;
        }
    }
    
    /**
     * 设置权限策略
     * 
     * @param policy 权限策略（DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT 等）
     * @return 是否成功
     */
    public boolean setPermissionPolicy(int policy) {
        try {
            if (!checkDeviceOwner()) {
                Log.w(TAG, "不是Device Owner，无法设置权限策略");
                return false;
            }
            
            DevicePolicyManager dpm = (DevicePolicyManager) 
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm == null) return false;
            
            // The policy value goes to the platform unchecked, so true here only means the call
            // returned without throwing.
            dpm.setPermissionPolicy(
                AdminReceiver.getComponentName(context),
                policy
            );
            
            Log.d(TAG, "权限策略设置成功: " + policy);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "设置权限策略失败", e);
            return false;
        }
    }
    
    /**
     * 安装应用
     * 
     * @param apkPath APK文件路径（本地路径或file://协议）
     * @return 是否成功
     */
    public boolean installPackage(String apkPath) {
        try {
            if (!checkDeviceOwner()) {
                Log.w(TAG, "不是Device Owner，无法安装应用");
                return false;
            }
            
            if (apkPath.startsWith("file://")) {
                apkPath = Uri.parse(apkPath).getPath();
            }
            
            if (apkPath == null || apkPath.isEmpty()) {
                return false;
            }
            
            File apkFile = new File(apkPath);
            if (!apkFile.exists()) {
                Log.w(TAG, "安装包文件不存在: " + apkPath);
                return false;
            }
            
            android.content.pm.PackageInstaller packageInstaller = 
                context.getPackageManager().getPackageInstaller();
            
            // A full-install session takes the whole APK as its content; the session is created
            // first and then opened by its id to get a writable handle.
            android.content.pm.PackageInstaller.SessionParams params = 
                new android.content.pm.PackageInstaller.SessionParams(
                    android.content.pm.PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            
            int sessionId = packageInstaller.createSession(params);
            android.content.pm.PackageInstaller.Session session = 
                packageInstaller.openSession(sessionId);
            
            // Length -1 tells the session the size is unknown, and the file is streamed in 64 KiB
            // chunks. fsync forces the written bytes to storage before commit reads them.
            try (OutputStream out = session.openWrite("package", 0, -1);
                 FileInputStream in = new FileInputStream(apkFile)) {
                byte[] buffer = new byte[65536];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                session.fsync(out);
            } catch (Exception e) {
                // On a write failure the session is abandoned so it is not left open, and the
                // exception is rethrown to the outer catch, which returns false.
                session.abandon();
                throw e;
            }
            
            // The status intent targets the context's own class, and the session id serves as the
            // request code, so each install gets its own PendingIntent.
            Intent intent = new Intent(context, context.getClass());
            android.app.PendingIntent pendingIntent = android.app.PendingIntent
                .getActivity(context, sessionId, intent, 
                    android.app.PendingIntent.FLAG_IMMUTABLE);
            
            // The commit is asynchronous: the outcome is reported later through the IntentSender,
            // so the true below means only that the session was submitted. The session handle is
            // closed only after commit.
            session.commit(pendingIntent.getIntentSender());
            session.close();
            
            Log.d(TAG, "应用安装会话已创建: " + apkPath);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "安装应用失败", e);
            return false;
        }
    }
    
    /**
     * 卸载应用
     * 
     * @param packageName 应用包名
     * @return 是否成功
     */
    public boolean uninstallPackage(String packageName) {
        try {
            if (!checkDeviceOwner()) {
                Log.w(TAG, "不是Device Owner，无法卸载应用");
                return false;
            }
            
            DevicePolicyManager dpm = (DevicePolicyManager) 
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm == null) return false;
            
            android.content.pm.PackageInstaller packageInstaller = 
                context.getPackageManager().getPackageInstaller();
            
            // Every uninstall uses request code 0, so repeated calls create matching
            // PendingIntents for the same target class.
            Intent intent = new Intent(context, context.getClass());
            android.app.PendingIntent pendingIntent = android.app.PendingIntent
                .getActivity(context, 0, intent, 
                    android.app.PendingIntent.FLAG_IMMUTABLE);
            
            // The request is asynchronous; the result goes to the IntentSender, so true means the
            // request was submitted, not that the package is gone.
            packageInstaller.uninstall(packageName, pendingIntent.getIntentSender());
            
            Log.d(TAG, "应用卸载请求已提交: " + packageName);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "卸载应用失败", e);
            return false;
        }
    }
    
    /**
     * 隐藏应用
     * 
     * @param packageName 应用包名
     * @param hidden 是否隐藏（true=隐藏，false=显示）
     * @return 是否成功
     */
    public boolean setApplicationHidden(String packageName, boolean hidden) {
        try {
            if (!checkDeviceOwner()) {
                Log.w(TAG, "不是Device Owner，无法隐藏应用");
                return false;
            }
            
            DevicePolicyManager dpm = (DevicePolicyManager) 
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm == null) return false;
            
            // The boolean result of setApplicationHidden is not read, so true means only that the
            // call did not throw.
            dpm.setApplicationHidden(
                AdminReceiver.getComponentName(context),
                packageName,
                hidden
            );
            
            Log.d(TAG, "应用隐藏状态设置成功: " + packageName + ", hidden=" + hidden);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "设置应用隐藏状态失败", e);
            return false;
        }
    }
    
    /**
     * 检查应用是否被隐藏
     * 
     * @param packageName 应用包名
     * @return 是否被隐藏
     */
    public boolean isApplicationHidden(String packageName) {
        try {
            if (!checkDeviceOwner()) {
                Log.w(TAG, "不是Device Owner，无法查询应用隐藏状态");
                return false;
            }
            
            DevicePolicyManager dpm = (DevicePolicyManager) 
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm == null) return false;
            
            // A non-owner caller also gets false, which cannot be told apart from a visible app.
            return dpm.isApplicationHidden(
                AdminReceiver.getComponentName(context),
                packageName
            );
        } catch (Exception e) {
            Log.e(TAG, "查询应用隐藏状态失败", e);
            return false;
        }
    }
    
    /**
     * 常量：权限授予状态
     */
    public static final int PERMISSION_GRANT_STATE_DEFAULT = DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT;
    /**
     * These grant-state values mirror DevicePolicyManager's own for scripts;
     * grantRuntimePermission itself always passes GRANTED.
     */
    public static final int PERMISSION_GRANT_STATE_GRANTED = DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED;
    public static final int PERMISSION_GRANT_STATE_DENIED = DevicePolicyManager.PERMISSION_GRANT_STATE_DENIED;
    
    /**
     * 常量：权限策略
     */
    public static final int PERMISSION_POLICY_PROMPT = DevicePolicyManager.PERMISSION_POLICY_PROMPT;
    /**
     * These mirror the DevicePolicyManager policy values and are meant as the argument to
     * setPermissionPolicy.
     */
    public static final int PERMISSION_POLICY_AUTO_GRANT = DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT;
    public static final int PERMISSION_POLICY_AUTO_DENY = DevicePolicyManager.PERMISSION_POLICY_AUTO_DENY;
}
