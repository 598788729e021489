/*
 * Shows a diagnostics screen with app, device, memory, storage and network details as text.
 * onCreate binds every view first and then runs the five loaders inside one try block, so an
 * exception in one loader skips the ones after it without closing the screen. onResume reruns the
 * memory, storage and network loaders, so those figures refresh whenever the screen comes back to
 * the foreground. App and device details are read only in onCreate. Every size figure goes through
 * formatSize, which scales a byte count to B, KB, MB or GB.
 */
package top.ralravex.script.ui.home.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.effect.BaseActivity;

import top.ralravex.script.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 系统信息 - 显示应用和设备详细信息
 */
public class SystemInfoActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;

    // 应用基本信息
    public TextView appNameView;
    public TextView appVersionView;
    public TextView packageNameView;
    public TextView apkSizeView;
    public TextView installTimeView;
    
    // 设备信息
    public TextView deviceModelView;
    public TextView deviceBrandView;
    public TextView manufacturerView;
    public TextView abiView;
    public TextView androidVersionView;
    public TextView apiLevelView;
    public TextView buildDisplayView;
    
    // 内存信息
    public TextView totalMemoryView;
    public TextView freeMemoryView;
    public TextView maxMemoryView;
    public TextView usedMemoryView;
    
    // 存储信息
    public TextView dataStorageView;
    public TextView externalStorageView;
    public TextView externalFreeView;
    
    // 网络信息
    public TextView networkTypeView;
    public TextView networkStatusView;

    /**
     * onResume also runs right after onCreate, so the memory, storage and network loaders execute
     * twice on first launch; the second run simply rewrites the same views.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);

        initViews();

        // If a loader throws something it does not catch itself, the loaders after it are skipped.
        // Those views keep their layout defaults, although onResume later refills the last three.
        try {
            loadAppInfo();
            loadDeviceInfo();
            loadMemoryInfo();
            loadStorageInfo();
            loadNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupToolbar();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // loadStorageInfo and loadNetworkInfo catch their own exceptions and show a failure label,
        // so a failure there stays contained.
        loadMemoryInfo();
        loadStorageInfo();
        loadNetworkInfo();
    }

    /**
     * 初始化视图组件
     */
    private void initViews() {
        // 应用基本信息
        appNameView = findViewById(R.id.app_name);
        appVersionView = findViewById(R.id.app_version);
        packageNameView = findViewById(R.id.package_name);
        apkSizeView = findViewById(R.id.apk_size);
        installTimeView = findViewById(R.id.install_time);
        
        // 设备信息
        deviceModelView = findViewById(R.id.device_model);
        deviceBrandView = findViewById(R.id.device_brand);
        manufacturerView = findViewById(R.id.manufacturer);
        abiView = findViewById(R.id.abi);
        androidVersionView = findViewById(R.id.android_version);
        apiLevelView = findViewById(R.id.api_level);
        buildDisplayView = findViewById(R.id.build_display);
        
        // 内存信息
        totalMemoryView = findViewById(R.id.total_memory);
        freeMemoryView = findViewById(R.id.free_memory);
        maxMemoryView = findViewById(R.id.max_memory);
        usedMemoryView = findViewById(R.id.used_memory);
        
        // 存储信息
        dataStorageView = findViewById(R.id.data_storage);
        externalStorageView = findViewById(R.id.external_storage);
        externalFreeView = findViewById(R.id.external_free);
        
        // 网络信息
        networkTypeView = findViewById(R.id.network_type);
        networkStatusView = findViewById(R.id.network_status);
    }

    /**
     * 加载应用基本信息
     */
    public final void loadAppInfo() {
        try {
            PackageManager pm = getPackageManager();
            // Flags of 0 request the basic package record, which is enough for the label, version
            // name, source directory and first install time used below.
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            
            appNameView.setText(packageInfo.applicationInfo.loadLabel(pm).toString());
            appVersionView.setText(packageInfo.versionName);
            packageNameView.setText(packageInfo.packageName);
            
            // APK 文件大小
            String apkPath = packageInfo.applicationInfo.sourceDir;
            // The size is that of the base APK at sourceDir; File.length() returns 0 when the file
            // cannot be read, which formatSize shows as "0 B".
            File apkFile = new File(apkPath);
            long apkSize = apkFile.length();
            apkSizeView.setText(formatSize(apkSize));
            
            // 安装时间
            long installTime = packageInfo.firstInstallTime;
            // A non-positive timestamp is treated as unknown instead of being formatted as the
            // epoch start.
            if (installTime > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                installTimeView.setText(sdf.format(new Date(installTime)));
            } else {
                installTimeView.setText("未知");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the app views keep their layout text, and the exception is only logged.
            e.printStackTrace();
        }
    }

    /**
     * 加载设备信息
     */
    public final void loadDeviceInfo() {
        deviceModelView.setText(Build.MODEL);
        deviceBrandView.setText(Build.BRAND);
        manufacturerView.setText(Build.MANUFACTURER);
        
        // CPU 架构
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "未知";
        // The first entry of SUPPORTED_ABIS is the most preferred ABI; an empty array falls back
        // to the unknown label.
        abiView.setText(abi);
        
        // CODENAME is REL on release builds, so the part in parentheses shows REL there and a
        // preview codename otherwise.
        androidVersionView.setText(Build.VERSION.RELEASE + " (" + Build.VERSION.CODENAME + ")");
        apiLevelView.setText("API " + Build.VERSION.SDK_INT);
        buildDisplayView.setText(Build.DISPLAY);
    }


    /**
     * 加载内存信息
     */
    public final void loadMemoryInfo() {
        // These are heap figures for this process, and used is total minus free: a 32 MiB heap
        // with 8 MiB free shows "24.0 MB".
        Runtime runtime = Runtime.getRuntime();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        long maxMemory = runtime.maxMemory();
        
        totalMemoryView.setText(formatSize(totalMemory));
        freeMemoryView.setText(formatSize(freeMemory));
        maxMemoryView.setText(formatSize(maxMemory));
        usedMemoryView.setText(formatSize(totalMemory - freeMemory));
        
        // 系统内存信息
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        // When the activity service is available, the total, free and used views are overwritten
        // with system-wide RAM (totalMem and availMem). Only the max view then keeps the Runtime
        // heap limit, and the heap values remain only when the service is null.
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(memInfo);
            long systemTotalMem = memInfo.totalMem;
            long systemFreeMem = memInfo.availMem;
            
            totalMemoryView.setText(formatSize(systemTotalMem));
            freeMemoryView.setText(formatSize(systemFreeMem));
            usedMemoryView.setText(formatSize(systemTotalMem - systemFreeMem));
        }
    }

    /**
     * 加载存储信息
     */
    public final void loadStorageInfo() {
        try {
            // 数据分区
            File dataDir = Environment.getDataDirectory();
            // Used space is total minus available, so blocks reserved for the system count as
            // used.
            StatFs dataStat = new StatFs(dataDir.getPath());
            long dataTotal = dataStat.getTotalBytes();
            long dataFree = dataStat.getAvailableBytes();
            dataStorageView.setText(formatSize(dataTotal) + " (已用: " + formatSize(dataTotal - dataFree) + ")");
            
            // 外部存储
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // External storage is measured only in the MEDIA_MOUNTED state; any other state,
                // including read-only mounts, shows the not-mounted and unavailable labels.
                File externalDir = Environment.getExternalStorageDirectory();
                StatFs externalStat = new StatFs(externalDir.getPath());
                long externalTotal = externalStat.getTotalBytes();
                long externalFree = externalStat.getAvailableBytes();
                
                externalStorageView.setText(formatSize(externalTotal) + " (已用: " + formatSize(externalTotal - externalFree) + ")");
                externalFreeView.setText(formatSize(externalFree));
            } else {
                externalStorageView.setText("未挂载");
                externalFreeView.setText("不可用");
            }
        } catch (Exception e) {
            // Any failure here, for example StatFs rejecting a path, sets all three storage views
            // to the failure label, including views already filled successfully above.
            e.printStackTrace();
            dataStorageView.setText("获取失败");
            externalStorageView.setText("获取失败");
            externalFreeView.setText("获取失败");
        }
    }

    /**
     * 加载网络信息
     */
    public final void loadNetworkInfo() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // getActiveNetworkInfo returns null when there is no default network; a null
                // result and a present but unconnected network both show the disconnected labels.
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    networkStatusView.setText("已连接");
                    
                    // 获取网络类型
                    int networkType = activeNetwork.getType();
                    // Only Wi-Fi, mobile and Ethernet get their own label; other types such as VPN
                    // or Bluetooth fall through to the generic label.
                    switch (networkType) {
                        case ConnectivityManager.TYPE_WIFI:
                            networkTypeView.setText("WiFi");
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            networkTypeView.setText("移动网络");
                            break;
                        case ConnectivityManager.TYPE_ETHERNET:
                            networkTypeView.setText("以太网");
                            break;
                        default:
                            networkTypeView.setText("其他网络");
                            break;
                    }
                } else {
                    networkStatusView.setText("未连接");
                    networkTypeView.setText("无网络");
                }
            } else {
                networkStatusView.setText("获取失败");
                networkTypeView.setText("获取失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            networkStatusView.setText("获取失败");
            networkTypeView.setText("获取失败");
        }
    }

    /**
     * 设置工具栏
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * 格式化文件大小
     */
    public static String formatSize(long bytes) {
        // Thresholds step by 1024, and 1024 * 1024 * 1024 still fits in an int, so the comparisons
        // are exact. For example, 1536 gives "1.5 KB" and 3221225472 gives "3.0 GB", with the
        // decimal separator following the default locale. Values under 1024, including negative
        // ones, print as whole bytes.
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1f KB", bytes / 1024.0);
        } else if (bytes < 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1f MB", bytes / (1024.0 * 1024));
        } else {
            return String.format(Locale.getDefault(), "%.1f GB", bytes / (1024.0 * 1024 * 1024));
        }
    }

}
