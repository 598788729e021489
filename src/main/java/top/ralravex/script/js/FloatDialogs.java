/*
 * Forwards script requests for toasts, dialogs and the floating logo to the FloatService instance
 * held in its static field. Each method does nothing when that field is null. The static toast
 * methods call the service on the caller's thread. The instance toast and toastLong methods first
 * post to the main looper.
 */
package top.ralravex.script.js;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import top.ralravex.script.service.FloatService;

public class FloatDialogs {
    private Context context;

    public FloatDialogs(Context context) {
        this.context = context;
    }

    public static void showLongToast(String text) {
        longToastInternal(text);
    }

    public static void showToast(String text) {
        toastInternal(text);
    }

    private static void toastInternal(String text) {
        FloatService floatService = FloatService.floatService;
        // Null means no service instance is available, so the toast is dropped without an error.
        if (floatService == null) return;
        floatService.shortToast(text);
    }

    private static void longToastInternal(String text) {
        FloatService floatService = FloatService.floatService;
        if (floatService == null) return;
        floatService.longToast(text);
    }

    //关闭所有
    public void closeAll() {
        FloatService floatService = FloatService.floatService;
        if (floatService == null) return;
        floatService.closeAllDialogs();
    }

    public void show(String uuid) {
        // Each call re-reads the static field, so a service created or cleared later is seen on
        // the next call.
        FloatService floatService = FloatService.floatService;
        if (floatService == null) return;
        floatService.dialog(uuid);
    }

    public void show(String uuid, String title) {
        FloatService floatService = FloatService.floatService;
        if (floatService == null) return;
        floatService.dialog(uuid, title);
    }

    //设置悬浮Logo和隐藏是否接收点击和触摸事件
    public void setFloatWindowClickable(boolean clickable) {
        FloatService floatService = FloatService.floatService;
        if (floatService == null) return;
        floatService.setClickable(clickable);
    }

    //设置悬浮Logo可见
    public void setFloatWindowVisible(boolean visible) {
        FloatService floatService = FloatService.floatService;
        if (floatService == null) return;
        floatService.setFloatWindowVisible(visible);
    }

    public void toast(String text){
        // Posting through a main-looper Handler runs the toast on the UI thread, so scripts can
        // call this from any thread. The null check then happens only when the posted task runs.
        new Handler(Looper.getMainLooper()).post(() -> FloatDialogs.showToast(text));
    }

    public void toastLong(String text){
        new Handler(Looper.getMainLooper()).post(() -> FloatDialogs.showLongToast(text));
    }
}
