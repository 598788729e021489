/*
 * Reports and requests the app's runtime and special permissions for script code. The has/is
 * methods read the platform's permission state; the open/request methods send the user to a
 * settings screen or raise the system permission dialog. The only state held is the Context passed
 * to the constructor. Methods that cast it to BaseActivity need an activity: the
 * permanently-denied checks, media projection, launcher-based settings and runtime requests. The
 * plain checks work with any Context. The outcome of a request arrives later in the activity, not
 * as a return value, so callers query the matching has/is method afterwards.
 */
package top.ralravex.script.js;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;


import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.activity.result.ActivityResultLauncher;
import settings.PermissionSettingsUtil;
import top.ralravex.script.MyApplication;
import top.ralravex.script.func.KeyValueStore;
import top.ralravex.script.func.PermissionUtils;
import app.effect.BaseActivity;

public class Access {

    /**
     * Set once by the constructor; every cast to BaseActivity below throws ClassCastException when
     * this is not that activity type.
     */
    protected Context context;

    public Access(Context context) {
        this.context = context;
    }

    public boolean hasLocationPermission() {
        // Either location grant is enough, so coarse-only access also counts; 0 is
        // PackageManager.PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == 0 || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == 0;
    }
    
    public boolean hasMediaReadPermission() {
        // From API 33 media access is split per type and only the images permission is checked;
        // older releases fall back to READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= 33 ? ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == 0 : ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == 0;
    }
    
    public boolean hasStoragePermission() {
        boolean hasStorage;
        // On API 30 and later only all-files access counts, so a plain read grant returns false
        // there; earlier releases need both read and write granted.
        if (Build.VERSION.SDK_INT >= 30) {
            hasStorage = Environment.isExternalStorageManager();
        } else {
            boolean canRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == 0;
            boolean canWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0;
            hasStorage = canRead && canWrite;
        }
        return hasStorage;
    }
    
    public boolean hasBluetoothConnectionPermission() {
        // Below API 31 Bluetooth connect has no runtime grant, so the check passes without asking.
        return Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == 0;
    }

    public boolean hasNotificationAccess() {
        String packageName = context.getPackageName();
        // The secure setting lists enabled listeners as colon-separated flattened ComponentNames,
        // e.g. "a.b/.Listener:c.d/c.d.Svc"; a null or empty value means none are enabled.
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (TextUtils.isEmpty(enabledListeners)) {
            return false;
        }
        for (String flattenedName : enabledListeners.split(":")) {
            // Malformed entries unflatten to null and are skipped; a match on package name alone
            // is enough, whatever the listener class.
            ComponentName component = ComponentName.unflattenFromString(flattenedName);
            if (component != null && TextUtils.equals(packageName, component.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isAccessibilityServiceEnabled() {
        return PermissionUtils.isAccessibilityServiceEnabled(context);
    }
    
    public boolean isBackgroundAlertEnabled() {
        // Each manufacturer branch reads its own vendor state; a manufacturer matching none of the
        // three strings is reported as enabled.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            // Read the MIUI version; only when it is set is the app-op queried
            String miuiVersion = null;
            BufferedReader bufferedReader = null;
            try {
                try {
                    // The property is read through a child process and only its first output line
                    // is kept. An IOException leaves miuiVersion null, which skips the app-op check.
                    Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
                    bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                    String line = bufferedReader.readLine();
                    bufferedReader.close();
                    miuiVersion = line;
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException unused) {
                        }
                    }
                }
            } catch (IOException unused2) {
            } catch (Throwable th) {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException unused3) {
                    }
                }
                // Anything other than an IOException propagates to the caller once the reader is
                // closed.
                throw th;
            }
            // With no version read, control leaves this branch; the later manufacturer checks
            // cannot match, so the final else returns true.
            if (!TextUtils.isEmpty(miuiVersion)) {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                try {
                    // checkOpNoThrow(int, int, String) is reached by reflection
                    Method method = appOpsManager.getClass().getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                    // The op is checked for this process's uid and package; mode 0 is
                    // AppOpsManager.MODE_ALLOWED. A missing method or failed invoke reports false.
                    return ((Integer) method.invoke(appOpsManager, Integer.valueOf(10021), Integer.valueOf(android.os.Process.myUid()), context.getPackageName())).intValue() == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

        }
        if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            // vivo's permission provider keeps the background-start state; 0 means allowed
            int bgStartState = 1;
            try {
                Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity"), null, "pkgname = ?", new String[]{context.getPackageName()}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws when the column is absent, and the catch below
                    // keeps the default state.
                    bgStartState = cursor.getInt(cursor.getColumnIndexOrThrow("currentstate"));
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return bgStartState == 0;
        } else if ("oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
            // For this manufacturer the overlay permission is what gets reported.
            return Settings.canDrawOverlays(context);
        } else {
            return true;
        }
    }

    public boolean isBluetoothPermissionPermanentlyDenied() {
        // The result is whatever PermissionUtils reports for the Bluetooth set; the context must
        // be a BaseActivity.
        return PermissionUtils.needsBluetoothPermission((BaseActivity) context);
    }
    
    public boolean isFloatWindowsEnabled() {
        return Settings.canDrawOverlays(context);
    }
    
    public boolean isLocationPermissionPermanentlyDenied() {
        ArrayList<String> locationPermissions = new ArrayList<>();
        locationPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        locationPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both location permissions are passed together as one array, and
        // PermissionUtils.needsPermissions decides the answer.
        return PermissionUtils.needsPermissions((BaseActivity) context, locationPermissions.toArray(new String[0]));
    }
    
    public boolean isMediaPermissionPermanentlyDenied() {
        BaseActivity baseActivity = (BaseActivity) this.context;
        ArrayList<String> arrayList = new ArrayList<String>();
        // Permission set per release: images and video from API 33, read only from API 29, read
        // plus write before that.
        if (Build.VERSION.SDK_INT >= 33) {
            arrayList.add(Manifest.permission.READ_MEDIA_IMAGES);
            arrayList.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else if (Build.VERSION.SDK_INT >= 29) {
            arrayList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            arrayList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            arrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return PermissionUtils.needsPermissions(baseActivity, arrayList.toArray(new String[0]));
    }
    
    public boolean isMediaProjectionEnable() {
        // True once the application holds a MediaProjection. Context must be a BaseActivity
        // whose application is MyApplication.
        return ((MyApplication) ((BaseActivity) context).getApplication()).getMediaProjection() != null;
    }
    
    public boolean isStoragePermissionPermanentlyDenied() {
        BaseActivity baseActivity = (BaseActivity) this.context;
        boolean permanentlyDenied;
        if (Build.VERSION.SDK_INT >= 30) {
            // All-files access has no dialog to deny, so lacking the access is itself treated as
            // permanently denied.
            permanentlyDenied = !Environment.isExternalStorageManager();
        } else {
            ArrayList<String> arrayList = new ArrayList<String>();
            arrayList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            arrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permanentlyDenied = PermissionUtils.needsPermissions(baseActivity, arrayList.toArray(new String[0]));
        }
        return permanentlyDenied;
    }
    
    public void openAccessibilityServiceSetting() {
        Log.d("debug", "openFloatWindow");
        // NEW_TASK lets this start from a non-Activity context.
        context.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    
    public void openBackgroundAlertSetting() {
        // Launching through the activity's result launcher hands the result back to that activity
        // when the user returns.
        ActivityResultLauncher<Intent> launcher = ((BaseActivity) context).getLauncher();
        String packageName = context.getPackageName();
        try {
            // The settings intent is built twice, once for this log line and once to launch.
            Log.d("PermissionsSettingsUtil", "launchAppPermissionsSettings: " + PermissionSettingsUtil.launchAppPermissionsSettings(packageName));
            launcher.launch(PermissionSettingsUtil.launchAppPermissionsSettings(packageName));
        } catch (Exception unused2) {
            // Any failure in building or launching that intent falls back to the standard
            // app-details screen for this package.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", packageName, null));
            launcher.launch(intent);
        }
    }
    
    public void openBluetoothPermissionSettings() {
        // Opens this app's details screen, where its permissions can be changed by hand.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    public void openFloatWindowsSetting() {
        PermissionUtils.openOverlaySettings(context);
    }
    
    public void openMediaProjectionSetting() {
        // Whether capture was granted is checked separately through isMediaProjectionEnable, which
        // reads the projection the application holds.
        PermissionUtils.requestScreenCapture((BaseActivity) this.context);
    }
    
    public void openPermissionSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    public void requestBluetoothConnectionPermission() {
        BaseActivity baseActivity = (BaseActivity) this.context;
        // Below API 31 nothing is requested, matching hasBluetoothConnectionPermission, which
        // passes there.
        if (Build.VERSION.SDK_INT >= 31) {
            boolean hasConnect = ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.BLUETOOTH_CONNECT) == 0;
            boolean hasScan = ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.BLUETOOTH_SCAN) == 0;
            // Connect and scan are requested together when either one is missing.
            if (!hasConnect || !hasScan) {
                KeyValueStore keyValueStore = new KeyValueStore(baseActivity);
                keyValueStore.containsKey("permission_requested_android.permission.BLUETOOTH_CONNECT", true);
                keyValueStore.containsKey("permission_requested_android.permission.BLUETOOTH_SCAN", true);
                ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.BLUETOOTH_CONNECT,Manifest.permission.BLUETOOTH_SCAN}, 12801);
            }
        }
    }
    
    public void requestLocationPermissions() {
        BaseActivity baseActivity = (BaseActivity) context;
        ArrayList<String> locationPermissions = new ArrayList<>();
        locationPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        locationPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        PermissionUtils.requestPermissions(baseActivity, locationPermissions.toArray(new String[0]));
    }

    public void requestMediaPermissions() {
        BaseActivity baseActivity = (BaseActivity) this.context;
        ArrayList<String> arrayList = new ArrayList<String>();
        // On API 33 and later audio is requested alongside images and video.
        if (Build.VERSION.SDK_INT >= 33) {
            arrayList.add(Manifest.permission.READ_MEDIA_IMAGES);
            arrayList.add(Manifest.permission.READ_MEDIA_VIDEO);
            arrayList.add(Manifest.permission.READ_MEDIA_AUDIO);
        } else if (Build.VERSION.SDK_INT >= 29) {
            arrayList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            arrayList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            arrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        PermissionUtils.requestPermissions(baseActivity, arrayList.toArray(new String[0]));
    }
    
    public void requestNotificationAccess() {
        // Opens the system list of notification listeners; hasNotificationAccess reads the
        // resulting setting once the user returns.
        context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    
    public void requestStoragePermission() {
        BaseActivity baseActivity = (BaseActivity) this.context;
        if (Build.VERSION.SDK_INT >= 30) {
            // The per-package all-files screen is tried first; if starting it throws, the general
            // list opens instead. Either way the method returns, so runtime permissions are
            // requested only below API 30.
            try {
                Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                intent.setData(Uri.parse("package:" + baseActivity.getPackageName()));
                baseActivity.startActivity(intent);
                return;
            } catch (Exception unused) {
                baseActivity.startActivity(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
                return;
            }
        }
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        arrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionUtils.requestPermissions(baseActivity, arrayList.toArray(new String[0]));
    }
}
