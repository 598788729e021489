/*
 * Offers a device owner check, immediate screen lock and screen wake-up to scripts. isDeviceOwner
 * is public and logs lookup failures, unlike the private checks in the sibling modules. lockNow
 * checks ownership inline before locking. wakeScreen does not need device owner and uses
 * PowerManager alone. Each method catches exceptions and returns false.
 */
package top.ralravex.script.js;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * 设备策略管理模块
 * 提供设备策略相关功能，如屏幕唤醒等
 */
public class DevicePolicy {
    private static final String TAG = "DevicePolicy";
    
    /**
     * Used to look up the policy and power services and to get this app's package name.
     */
    protected Context context;
    
    public DevicePolicy(Context context) {
        this.context = context;
    }
    
    /**
     * 检查是否为Device Owner
     * @return 是否为Device Owner
     */
    public boolean isDeviceOwner() {
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) 
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm == null) return false;
            return dpm.isDeviceOwnerApp(context.getPackageName());
        } catch (Exception e) {
            Log.e(TAG, "检查Device Owner权限失败", e);
            return false;
        }
    }
    
    /**
     * 立即锁屏
     * @return 是否成功
     */
    public boolean lockNow() {
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) 
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm == null) return false;
            
            // The ownership check happens inline on the same service instance, so a missing
            // service or a non-owner app both return false before the lock call.
            if (!dpm.isDeviceOwnerApp(context.getPackageName())) {
                Log.w(TAG, "不是Device Owner，无法锁屏");
                return false;
            }
            
            dpm.lockNow();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "锁屏失败", e);
            return false;
        }
    }
    
    /**
     * 唤醒屏幕
     * @return 是否成功
     */
    public boolean wakeScreen() {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm == null) return false;
            
            // SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire
            // time, and ON_AFTER_RELEASE keeps it on a little longer after the lock is released.
            PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | 
                PowerManager.ACQUIRE_CAUSES_WAKEUP | 
                PowerManager.ON_AFTER_RELEASE, 
                "MyApp::WakeLockTag"
            );
            // The lock is held only long enough to trigger the wake-up and is released at once;
            // the 100 ms timeout caps how long it could be held. Each call creates a new lock.
            wl.acquire(100);
            wl.release();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "唤醒屏幕失败", e);
            return false;
        }
    }
}
