/*
 * Exposes app-level actions to scripts: opening URLs and other apps, reading package versions,
 * posting a completion notification and returning to the app's own activity. Every call goes
 * through the Context given to the constructor, which may be an Activity or FloatService. The
 * current-app version lookups go through packageInfo and throw NameNotFoundException for an
 * unknown package, while isAppInstalled turns that exception into false. startActivity,
 * startService and sendBroadcast are thin wrappers that the other methods reuse.
 */
package top.ralravex.script.js;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.compat.NotificationSender;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import top.ralravex.script.R;
import top.ralravex.script.service.FloatService;

public class App {
    protected Context context;
    
    /**
     * Restricts the view intent to the given package. When no activity there handles it,
     * ActivityNotFoundException triggers a retry without the package so the system picks a
     * handler; the retry itself is not caught.
     */
    public void openUrl(String url, String packageName) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException unused) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void openUrl(String url) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    
    public App(Context context) {
        this.context = context;
    }
    
    public void backApp() {
        // From the floating service the target class comes from the activity
        // FloatService.floatService returns; otherwise the context must itself be an Activity.
        Activity activity = context instanceof FloatService ? FloatService.floatService.getActivity() : (Activity) context;
        Intent intent = new Intent(this.context, activity.getClass());
        if (this.context instanceof FloatService) {
            // A service has no task of its own, so NEW_TASK is added. CLEAR_TOP with SINGLE_TOP
            // brings an existing instance forward instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        this.context.startActivity(intent);
    }

    public String currentPackageName() {
        return context.getPackageName();
    }
    
    public int currentVersionCode() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = packageInfo(currentPackageName());
        // versionCode is the legacy int field; NameNotFoundException from packageInfo passes
        // straight through.
        return packageInfo.versionCode;
    }
    
    public String currentVersionName() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = packageInfo(currentPackageName());
        return packageInfo.versionName;
    }
    
    public int getAppVersionCode(String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        return packageInfo.versionCode;
    }
    
    public String getAppVersionName(String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        return packageInfo.versionName;
    }
    
    public void gotoIntent(String str) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(str));
        // setFlags replaces all flags; the intent carries only data and no action, so it resolves
        // from the URI alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    public boolean isAppInstalled(String packageName) {
        try {
            // Flags 0 asks for no extra package details, since only existence matters.
            this.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    public void launch(String packageName) {
        Log.d("debug", "即将打开界面：" + packageName);
        // Null when the package is not installed or has no launcher activity; then nothing starts
        // and only the log records it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        Log.d("debug", "即将打开界面：" + intent);
        if (intent != null) {
            startActivity(intent);
        }
    }

    public void notifySuccess(String title, String content) {
        try {
            // ✅ TIRAMISU+ 检查通知权限
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 posting needs POST_NOTIFICATIONS; without it the method logs a
                // warning and returns with nothing posted.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    Log.w("App", "notifySuccess: 未授予通知权限(POST_NOTIFICATIONS)，请到应用设置中开启");
                    return;
                }
            }

            // ✅ 创建通知渠道（如果尚未创建）
            String channelId = "deal_success_id";
            String channelName = "deal_success_name";
            // NotificationChannel needs API 26; creating a channel whose id already exists does
            // not add a second one.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            
            // ✅ 获取通知服务
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            // ✅ 准备启动主 Activity 的 Intent
            Intent intent;
            // A tap reopens the calling activity's class or, from a non-Activity context, the
            // app's launcher entry; with neither available, no notification is posted.
            if (context instanceof Activity) {
                intent = new Intent(context, ((Activity) context).getClass());
            } else {
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intent == null) {
                    Log.e("App", "notifySuccess: 无法获取启动 Intent");
                    return;
                }
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The fixed request code with FLAG_UPDATE_CURRENT makes every call reuse one
            // PendingIntent slot and replace its extras; FLAG_IMMUTABLE is required from API 31.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1234, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // ✅ 构建并发送通知
            new NotificationSender(context)
                .send(new Notification.Builder(context, channelId)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.ic_logo)
                    .setContentIntent(pendingIntent)
                    .build());
        } catch (Exception e) {
            // Any exception from the steps above is logged here and not rethrown.
            Log.e("App", "notifySuccess 失败", e);
        }
    }
    
    public void openAppSetting(String packageName) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public PackageInfo packageInfo(String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, 0);
    }
    
    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }
    
    /**
     * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK on the intent, which the caller must
     * add.
     */
    public void startActivity(Intent intent) {
        context.startActivity(intent);
    }
    
    public ComponentName startService(Intent intent) {
        return context.startService(intent);
    }
}
