/*
 * Lets scripts turn the lock screen, screen capture and status bar on or off through
 * DevicePolicyManager. Each method first requires this app to be the device owner, then looks up
 * the policy service again and names AdminReceiver's component as the admin. Keyguard and status
 * bar calls pass on the platform's boolean result. Screen capture is limited to API 28 and up and
 * reports success whenever the call does not throw. Any exception is logged and returned as false.
 */
package top.ralravex.script.js;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import top.ralravex.script.service.AdminReceiver;

/**
 * 设备硬件控制模块
 * 
 * 提供锁屏、截屏限制、状态栏控制等硬件控制功能
 */
public class DeviceHardware {
    private static final String TAG = "DeviceHardware";
    
    /**
     * Used for the policy service lookup and the package name in the device owner check.
     */
    protected Context context;
    
    public DeviceHardware(Context context) {
        this.context = context;
    }
    
    /**
     * 检查Device Owner权限
     */
    private boolean checkDeviceOwner() {
        // Any exception during lookup or query reads as not being device owner, so every public
        // method returns false.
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
     * 设置锁屏界面状态
     * 
     * @param disabled 是否禁用锁屏界面
     * @return 是否成功
     */
    public boolean setKeyguardDisabled(boolean disabled) {
        try {
            if (!checkDeviceOwner()) {
                Log.w(TAG, "不是Device Owner，无法设置锁屏界面状态");
                return false;
            }
            
            DevicePolicyManager dpm = (DevicePolicyManager) 
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm == null) return false;
            
            // The boolean result of setKeyguardDisabled is checked, so true means the platform
            // accepted the change.
            boolean applied = dpm.setKeyguardDisabled(
                AdminReceiver.getComponentName(context),
                disabled
            );
            // For example, the platform can refuse to disable the keyguard while a secure lock is
            // set; the refusal is logged and reported as false.
            if (!applied) {
                Log.w(TAG, "锁屏界面设置未生效: disabled=" + disabled);
                return false;
            }
            
            Log.d(TAG, "锁屏界面设置成功: disabled=" + disabled);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "设置锁屏界面失败", e);
            return false;
        }
    }
    
    /**
     * 设置截屏功能
     * 
     * @param disabled 是否禁用截屏功能
     * @return 是否成功
     */
    public boolean setScreenCaptureDisabled(boolean disabled) {
        try {
            if (!checkDeviceOwner()) {
                Log.w(TAG, "不是Device Owner，无法设置截屏状态");
                return false;
            }
            
            // On a device with SDK_INT 27 this logs and returns false before the policy service is
            // looked up.
            if (Build.VERSION.SDK_INT < 28) {
                Log.w(TAG, "API级别过低，需要Android 9.0及以上");
                return false;
            }
            
            DevicePolicyManager dpm = (DevicePolicyManager) 
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm == null) return false;
            
            // This call gives no result, so success is assumed once it returns without throwing.
            dpm.setScreenCaptureDisabled(
                AdminReceiver.getComponentName(context),
                disabled
            );
            
            Log.d(TAG, "截屏功能设置成功: disabled=" + disabled);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "设置截屏功能失败", e);
            return false;
        }
    }
    
    /**
     * 设置状态栏
     * 
     * @param disabled 是否禁用状态栏
     * @return 是否成功
     */
    public boolean setStatusBarDisabled(boolean disabled) {
        try {
            if (!checkDeviceOwner()) {
                Log.w(TAG, "不是Device Owner，无法设置状态栏状态");
                return false;
            }
            
            DevicePolicyManager dpm = (DevicePolicyManager) 
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm == null) return false;
            
            // As with the keyguard call, the boolean result of setStatusBarDisabled is checked.
            boolean applied = dpm.setStatusBarDisabled(
                AdminReceiver.getComponentName(context),
                disabled
            );
            // A refused change is logged with the requested value and reported as false instead of
            // success.
            if (!applied) {
                Log.w(TAG, "状态栏设置未生效: disabled=" + disabled);
                return false;
            }
            
            Log.d(TAG, "状态栏设置成功: disabled=" + disabled);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "设置状态栏失败", e);
            return false;
        }
    }
}
