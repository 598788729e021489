/*
 * Reads and replaces the lock task allowlist, the packages allowed to run in lock task (kiosk)
 * mode. getLockTaskPackages returns null when the app is not device owner, the service is missing,
 * or the call fails. isLockTaskModeEnabled builds on it and treats a non-empty list as enabled, so
 * it tells whether an allowlist exists, not whether a task is locked right now.
 * setLockTaskPackages turns a Rhino JavaScript array into a String array and hands it to the
 * platform.
 */
package top.ralravex.script.js;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.NativeArray;

import top.ralravex.script.service.AdminReceiver;

/**
 * 设备Kiosk模式管理模块
 * 
 * 提供应用锁定任务模式、Kiosk模式等功能
 */
public class DeviceKiosk {
    private static final String TAG = "DeviceKiosk";
    
    /**
     * Used for the policy service lookup, the device owner check and AdminReceiver's component
     * name.
     */
    protected Context context;
    
    public DeviceKiosk(Context context) {
        this.context = context;
    }
    
    /**
     * 检查Device Owner权限
     */
    private boolean checkDeviceOwner() {
        // Failures during the check are swallowed and reported as not being device owner.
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
     * 获取锁定任务模式下允许的应用列表
     * 
     * @return 应用包名数组
     */
    public String[] getLockTaskPackages() {
        try {
            if (!checkDeviceOwner()) {
                Log.w(TAG, "不是Device Owner，无法获取锁定任务应用");
                return null;
            }
            
            DevicePolicyManager dpm = (DevicePolicyManager) 
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm == null) return null;
            
            // The platform array is returned as-is; scripts must handle a null result for every
            // failure case.
            String[] packages = dpm.getLockTaskPackages(
                AdminReceiver.getComponentName(context)
            );
            
            return packages;
        } catch (Exception e) {
            Log.e(TAG, "获取锁定任务应用失败", e);
            return null;
        }
    }
    
    /**
     * 检查锁定任务模式是否启用
     * 
     * @return 是否启用锁定任务模式
     */
    public boolean isLockTaskModeEnabled() {
        try {
            // Null and an empty list both give false; e.g. a list of ["com.a"] gives true.
            String[] packages = getLockTaskPackages();
            return packages != null && packages.length > 0;
        } catch (Exception e) {
            Log.e(TAG, "检查锁定任务模式状态失败", e);
            return false;
        }
    }
    
    /**
     * 设置锁定任务应用（Kiosk模式）
     * 
     * @param packages 应用包名数组（Rhino JavaScript数组对象）
     * @return 是否成功
     */
    public boolean setLockTaskPackages(NativeArray packages) {
        try {
            if (!checkDeviceOwner()) {
                Log.w(TAG, "不是Device Owner，无法设置锁定任务应用");
                return false;
            }
            
            DevicePolicyManager dpm = (DevicePolicyManager) 
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm == null) return false;
            
            // 将 NativeArray 转换为 String[]
            List<String> packageList = new ArrayList<>();
            // Rhino reports the length as a long, but elements are read with an int index. Null
            // and JavaScript undefined entries are skipped and the rest are converted with
            // toString, e.g. ["com.a", undefined, "com.b"] gives {"com.a", "com.b"}.
            long length = packages.getLength();
            for (long i = 0; i < length; i++) {
                Object obj = packages.get((int)i);
                if (obj != null && obj != org.mozilla.javascript.Context.getUndefinedValue()) {
                    packageList.add(obj.toString());
                }
            }
            String[] packageArray = packageList.toArray(new String[0]);
            
            // The array replaces the whole allowlist, so an empty script array clears it. A null
            // packages argument throws earlier and is caught as a failure.
            dpm.setLockTaskPackages(
                AdminReceiver.getComponentName(context),
                packageArray
            );
            
            Log.d(TAG, "设置锁定任务应用成功: " + packageList);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "设置锁定任务应用失败", e);
            return false;
        }
    }
}
