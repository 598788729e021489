/*
 * Gives scripts dialog, toast and floating-window calls backed by the static FloatService
 * instance, and most of these methods do nothing while that service is absent. confirm is the
 * involved path: it builds the dialog on the main thread, waits for it, hands a FloatDialog
 * wrapper to a script callback on a new thread, then blocks until a shared latch is released and
 * returns the shared AtomicBoolean. The public static methods simply forward to private helpers.
 */
package top.ralravex.script.js.floatDialogs;

import app.task2.ConfirmCallback;
import app.task2.ConfirmThreadTask;
import app.task2.TaskRunnable;
import app.task2.ToastTask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Scriptable;

import top.ralravex.script.R;
import top.ralravex.script.service.FloatService;

public class FloatDialogs {
    
    private final Context context;
    /**
     * Left null by the one-argument constructor. Only confirm and its callback read it, and
     * confirm refuses to run without it.
     */
    private Scriptable scope;
    
    public FloatDialogs(Context context) {
        this.context = context;
    }
    
    public FloatDialogs(Context context, Scriptable scope) {
        this.context = context;
        this.scope = scope;
    }
    
    public void show(String content) {
        FloatService floatService = FloatService.floatService;
        if (floatService == null) return;
        
        floatService.dialog(content);
    }
    
    public void show(String title, String content) {
        FloatService floatService = FloatService.floatService;
        if (floatService == null) return;
        
        floatService.dialog(title, content);
    }
    
    public void closeAll() {
        FloatService floatService = FloatService.floatService;
        if (floatService == null) return;
        
        floatService.closeAllDialogs();
    }
    
    public void setFloatWindowVisible(boolean visible) {
        FloatService floatService = FloatService.floatService;
        if (floatService == null) return;
        
        floatService.setFloatWindowVisible(visible);
    }
    
    public void setFloatWindowClickable(boolean clickable) {
        FloatService floatService = FloatService.floatService;
        if (floatService == null) return;
        
        floatService.setClickable(clickable);
    }
    
    public void toast(String message) {
        // 在UI线程显示Toast
        final Handler mainHandler = new Handler(Looper.getMainLooper());
    	// toast posts mode 1 and toastLong posts mode 0, so the ToastTask runs on the main looper,
    	// not on the caller's thread.
    	mainHandler.post(new ToastTask(message,1));
    }
    
    public void toastLong(String message) {
        // 在UI线程显示Toast
        final Handler mainHandler = new Handler(Looper.getMainLooper());
    	mainHandler.post(new ToastTask(message,0));
    }
    
    /**
     * Blocks the caller twice, first on dialog creation and then on the user's answer, so it must
     * be called off the main thread, which has to stay free to run the posted work. Returns false
     * at once when no FloatService exists, before the scope check.
     */
    public boolean confirm(String title, String message, 
            String confirmText, String cancelText, Callable callback) throws InterruptedException {
        
        FloatService floatService = FloatService.floatService;
        if (floatService == null) return false;
        
        if (scope == null) {
            throw new IllegalStateException("FloatDialogs must be initialized with scope to use confirm method");
        }
        
        // 创建一个同步机制
        final CountDownLatch latch = new CountDownLatch(1);
        // latch has a count of one, so the first countDown from any holder ends the wait and later
        // ones change nothing. confirmed carries the answer that is read afterward.
        final AtomicBoolean confirmed = new AtomicBoolean(false);
        
        // 在 UI 线程中创建对话框
        final AtomicReference<View> dialogViewRef = new AtomicReference<>();
        final AtomicReference<TextView> contentTextViewRef = new AtomicReference<>();
        
        final CountDownLatch created = new CountDownLatch(1);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
        	
            // 创建确认对话框
            View dialogView = FloatService.floatService.createConfirmDialog(title, message, confirmText, cancelText, new ConfirmCallback(confirmed,latch,0), new ConfirmCallback(confirmed,latch,1));
            
            // 存储对话框视图
            dialogViewRef.set(dialogView);
            // Expects a TextView with id message in the dialog; if there is none, the wrapper gets
            // a null view and its setContent does nothing.
            contentTextViewRef.set((TextView) dialogView.findViewById(R.id.message));
            created.countDown();
        });
        
        // 等待UI线程完成对话框创建
        created.await();
        
        // 创建FloatDialog包装器
        final FloatDialog dialogWrapper = new FloatDialog(contentTextViewRef.get(), dialogViewRef.get());
        
        // 在单独的线程中调用回调函数
        new Thread(new ConfirmThreadTask(this,dialogWrapper,callback,dialogViewRef,confirmed,latch,0)).start();
        
        // 等待用户响应
        latch.await();
        
        // 返回用户选择结果
        return confirmed.get();
    }
    
    /**
     * Enters a Rhino Context on the callback thread and passes the FloatDialog as the only
     * argument. Only a Boolean true result counts as acceptance, and script exceptions are logged
     * and swallowed, leaving the dialog open and the latch untouched.
     */
    private void invokeConfirmCallback(FloatDialog dialog, Callable callback, AtomicReference<View> dialogViewRef, AtomicBoolean confirmed,CountDownLatch latch) {
        try {
            org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
            try {
                // 准备回调参数
                Object[] args = new Object[] {
                    org.mozilla.javascript.Context.javaToJS(dialog, scope)
                };
                
                // 调用JavaScript回调
                Object result = callback.call(cx, scope, scope, args);
                
                // 处理回调结果
                if (result != null && result instanceof Boolean && (Boolean) result) {
                    // 如果回调返回true，标记为已确认
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new TaskRunnable(dialogViewRef,0));
                    
                    // If confirmed is already true the latch is left alone. Otherwise the flag is
                    // set and the latch is counted down, which has no further effect if the latch
                    // was already released.
                    if (!confirmed.get()) {
                        confirmed.set(true);
                        latch.countDown();
                    }
                }
                // 如果回调返回false或无返回值，不做任何操作，保持对话框显示
            } finally {
                // Exiting in finally releases this thread's Context even when the script throws.
                org.mozilla.javascript.Context.exit();
            }
        } catch (Exception e) {
            // 发生异常时记录日志
            Log.e("FloatDialogs", "Error in confirm callback", e);
        }
    }
    
    private static void markConfirmed(AtomicBoolean confirmed, CountDownLatch latch) {
        confirmed.set(true);
        latch.countDown();
    }
    
    private static void markRejected(AtomicBoolean confirmed, CountDownLatch latch) {
        confirmed.set(false);
        latch.countDown();
    }
    
    /**
     * Reads the service again at call time, because it may be gone by then. A null reference does
     * nothing.
     */
    private static void removeConfirmDialogView(AtomicReference<View> dialogViewRef) {
        if (dialogViewRef.get() != null) {
            FloatService floatService = FloatService.floatService;
            if (floatService != null) {
                floatService.removeDialog(dialogViewRef.get());
            }
        }
    }
    
    /**
     * Unlike the other calls, this one does not check for FloatService and throws
     * NullPointerException when it is absent.
     */
    private static void showShortToastNow(String message) {
        FloatService.floatService.shortToast(message);
    }
    
    private static void showLongToastNow(String message) {
        FloatService.floatService.longToast(message);
    }
    
    public static void acceptConfirm(AtomicBoolean confirmed, CountDownLatch latch) {
        markConfirmed(confirmed, latch);
    }
    
    public static void rejectConfirm(AtomicBoolean confirmed, CountDownLatch latch) {
        markRejected(confirmed, latch);
    }
    
    public static void removeConfirmDialog(AtomicReference<View> dialogViewRef) {
        removeConfirmDialogView(dialogViewRef);
    }
    
    public static void showShortToast(String message) {
        showShortToastNow(message);
    }
    
    public static void showLongToast(String message) {
        showLongToastNow(message);
    }
    
    public static void runConfirmCallback(FloatDialogs dialogs, FloatDialog dialogWrapper, Callable callback, AtomicReference<View> dialogViewRef, AtomicBoolean confirmed,CountDownLatch latch) {
        dialogs.invokeConfirmCallback(dialogWrapper, callback, dialogViewRef, confirmed,latch);
    }
    
}
