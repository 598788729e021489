package top.ralravex.script.js;

import top.ralravex.script.R;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Scriptable;

/**
 * 对话框类，提供各种类型的对话框功能，包括警告、输入、确认和消息对话框。
 * 支持JavaScript环境中的用户交互操作。
 */
public class Dialogs {
    /**
     * Android上下文对象
     */
    protected Context context;
    /**
     * JavaScript作用域对象
     */
    protected Scriptable scope;

    /**
     * 显示警告对话框
     *
     * @param message 对话框标题文本
     * @throws InterruptedException 当等待用户操作时被中断抛出
     */
    public void show(String message) throws InterruptedException {
        // 创建用于同步的CountDownLatch
        final CountDownLatch latch = new CountDownLatch(1);
        // 在主线程中显示对话框
        Log.d("debug", "执行弹窗");
        // The caller blocks on the latch until the dialog is closed, so it must not run on the
        // main thread. If it did, the posted dialog could never run and the wait would never end.
        new Handler(Looper.getMainLooper()).post(() -> {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, 0);
            // The single argument is shown as the title; this dialog has no message body.
            builder.setTitle(message);
            builder.setPositiveButton("确定", (dialog, which) -> latch.countDown());
            // Back or an outside tap also ends the wait, so the caller is never left blocked by a
            // dismissed dialog.
            builder.setOnCancelListener(dialog -> latch.countDown());
            builder.show();
        });
        // 等待用户关闭对话框
        latch.await();
        Log.d("debug", "执行弹窗完成");
    }

    /**
     * 显示消息对话框
     *
     * @param title   对话框标题
     * @param content 对话框内容
     * @throws InterruptedException 当等待用户操作时被中断抛出
     */
    public void show(String title, String content) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> runMessage(this, title, content, latch));
        latch.await();
    }

    /**
     * The main-thread half of show(title, content): shows the dialog; closing it releases latch.
     */
    public static void runMessage(Dialogs dialogs, String title, String content, CountDownLatch latch) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(dialogs.context, 0);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("确定", (dialog, which) -> latch.countDown());
        builder.setOnCancelListener(dialog -> latch.countDown());
        dialogs.setDialogMaxHeight(builder.show());
    }

    /**
     * 显示输入对话框
     *
     * @param title 对话框标题文本
     * @return 用户输入的内容
     * @throws InterruptedException 当等待用户操作时被中断抛出
     */
    public String input(String title) throws InterruptedException {
        // The input field starts empty.
        return input(title, "");
    }

    /**
     * 显示输入对话框
     *
     * @param title        对话框标题文本
     * @param defaultValue 输入框默认内容
     * @return 用户输入的内容
     * @throws InterruptedException 当等待用户操作时被中断抛出
     */
    public String input(String title, Object defaultValue) throws InterruptedException {
        // 创建用于同步的CountDownLatch
        final CountDownLatch latch = new CountDownLatch(1);
        // 创建用于存储输入结果的StringBuilder
        final StringBuilder sb = new StringBuilder();
        // 在主线程中显示输入对话框
        new Handler(Looper.getMainLooper()).post(new ScriptTask(this, defaultValue, title, latch, sb));
        // 等待用户完成输入
        latch.await();
        // 返回用户输入的值
        return sb.toString();
    }

    /**
     * 显示确认对话框
     *
     * @param title    对话框标题
     * @param content  对话框内容
     * @param callback 用户确认后的回调函数
     * @throws InterruptedException 当等待用户操作时被中断抛出
     */
    public void confirm(String title, String content, Callable callback) throws InterruptedException {
        // 创建用于同步的CountDownLatch
        final CountDownLatch latch = new CountDownLatch(1);
        // 创建用于存储用户选择结果的AtomicBoolean
        final AtomicBoolean inp = new AtomicBoolean(false);
        // 在主线程中显示确认对话框
        Log.d("debug", "执行弹窗");
        // The callback runs on the calling thread after the wait, using that thread's current
        // Rhino Context and the stored scope.
        new Handler(Looper.getMainLooper()).post(new ScriptTask(this, title, content, inp, latch, 0));
        // 等待用户做出选择
        latch.await();
        // 执行回调函数，传递用户选择结果
        callback.call(org.mozilla.javascript.Context.getCurrentContext(), scope, null, new Object[] { inp.get() });
        // Logged only after the callback has returned.
        Log.d("debug", "执行弹窗完成");
    }

    /**
     * The main-thread half of input() (ScriptTask mode 1): shows the input dialog; OK puts the
     * field's text into sb, and any way of closing it releases latch.
     */
    public static void runInput(Dialogs dialogs, Object defaultValue, String title, CountDownLatch latch, StringBuilder sb) {
        // The same id is used here, in the OK handler and in the focus step to reach the input
        // field.
        android.view.View view = LayoutInflater.from(dialogs.context).inflate(R.layout.dialog_text_input, null);
        ((TextView) view.findViewById(R.id.edit_input)).setText(defaultValue.toString());
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(dialogs.context, 0);
        builder.setView(view);
        builder.setTitle(title);
        // The StringBuilder is written on the main thread and read only after await(). The
        // countDown()/await() pair makes that write visible to the caller.
        builder.setPositiveButton("确定", (dialog, which) -> {
            EditText text = (EditText) ((AlertDialog) dialog).findViewById(R.id.edit_input);
            // With no field found, the result stays empty, the same as for Cancel or
            // dismissal. Callers cannot tell these cases apart from an empty entry.
            if (text == null) {
                latch.countDown();
                return;
            }
            sb.append(text.getText().toString());
            Log.d("debug", "获取到了值：" + text.getText().toString());
            latch.countDown();
        });
        builder.setNegativeButton("取消", (dialog, which) -> {
            Log.d("debug", "取消了");
            latch.countDown();
        });
        builder.setOnCancelListener(dialog -> latch.countDown());
        AlertDialog inputDialog = builder.show();
        // 稍后让输入框获取焦点
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            android.view.View editText = (EditText) inputDialog.findViewById(R.id.edit_input);
            if (editText != null && editText.isShown()) {
                Log.d("debug", "获取焦点");
                editText.requestFocus();
            }
        }, 100L);
    }

    /**
     * The main-thread half of confirm() (ScriptTask mode 0): shows the dialog; a button stores the
     * answer in inp and releases latch.
     */
    public static void runConfirm(Dialogs dialogs, String title, String content, AtomicBoolean inp, CountDownLatch latch) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(dialogs.context, 0);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("确定", (dialog, which) -> {
            inp.set(true);
            latch.countDown();
        });
        builder.setNegativeButton("取消", (dialog, which) -> {
            inp.set(false);
            latch.countDown();
        });
        // With cancelling disabled, only the two buttons can end the wait. That is why no
        // cancel listener is set.
        builder.setCancelable(false);
        dialogs.setDialogMaxHeight(builder.show());
    }

    /**
     * 限制对话框高度不超过屏幕高度的80%
     */
    private void setDialogMaxHeight(AlertDialog dialog) {
        // Called on the main thread right after show(). The work is delayed 50 ms so the window's
        // decor view can be measured.
        if (dialog != null && dialog.getWindow() != null) {
            try {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        Window window = dialog.getWindow();
                        if (window == null) {
                            return;
                        }
                        android.view.View v = window.getDecorView();
                        if (v == null) {
                            return;
                        }
                        // UNSPECIFIED measuring gives the content's natural height with no limit
                        // from the window.
                        v.measure(android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED),
                                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
                        // 获取窗口计算后的高度
                        int measureHeight = v.getMeasuredHeight();
                        // 获取屏幕高度
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        // The limit is truncated. A 2000 px screen gives 1600; a 1999 px screen
                        // gives 1599.2, stored as 1599. A measured height of 1800 is then clamped
                        // to 1600.
                        if (wm != null) {
                            Point screenSize = new Point();
                            wm.getDefaultDisplay().getSize(screenSize);
                            // 计算最大高度（80%屏幕高度）
                            int maxHeight = (int) (screenSize.y * 0.8);
                            // 如果窗口计算后的高度大于最大高度，则设置窗口高度
                            if (measureHeight > maxHeight) {
                                WindowManager.LayoutParams params = window.getAttributes();
                                params.height = maxHeight;
                                window.setAttributes(params);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure only logs; the dialog keeps its natural height.
                        Log.d("debug", "设置对话框最大高度失败: " + e.getMessage());
                    }
                }, 50L);
            } catch (Exception e) {
                Log.d("debug", "设置对话框最大高度失败: " + e.getMessage());
            }
        }
    }

    /**
     * Static entry points for the posted runnables (ActionRunner 27, TaskRunnable's last kind).
     */
    public static void applyMaxHeight(Dialogs dialogs, AlertDialog dialog) {
        dialogs.setDialogMaxHeight(dialog);
    }

    public static void focusInputField(AlertDialog inputDialog) {
        android.view.View editText = (EditText) inputDialog.findViewById(R.id.edit_input);
        if (editText != null && editText.isShown()) {
            Log.d("debug", "获取焦点");
            editText.requestFocus();
        }
    }

    /**
     * The dialog of show(message), built on the main thread (DispatchTask 11): the message is the
     * title, and OK or cancel release the latch.
     */
    public static void runAlert(Dialogs dialogs, String message, CountDownLatch latch) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(dialogs.context, 0);
        builder.setTitle(message);
        builder.setPositiveButton("确定", (dialog, which) -> latch.countDown());
        builder.setOnCancelListener(dialog -> latch.countDown());
        builder.show();
    }

    /**
     * OK button of the input dialog (DialogClickListener's last kind): the field's text goes into
     * sb, then the latch is released, as in input().
     */
    public static void onInputConfirmClick(CountDownLatch latch, StringBuilder sb, android.content.DialogInterface dialog, int which) {
        EditText text = (EditText) ((AlertDialog) dialog).findViewById(R.id.edit_input);
        if (text == null) {
            latch.countDown();
            return;
        }
        sb.append(text.getText().toString());
        Log.d("debug", "获取到了值：" + text.getText().toString());
        latch.countDown();
    }

    /**
     * Cancel of the input dialog (DialogCancelListener kind 0): releases the latch, as in input().
     */
    public static void onInputDismiss(CountDownLatch latch, android.content.DialogInterface dialog) {
        latch.countDown();
    }

    /**
     * Cancel of the message dialog (DialogCancelListener kind 1): releases the latch, as in show().
     */
    public static void onShowDismiss(CountDownLatch latch, android.content.DialogInterface dialog) {
        latch.countDown();
    }

    /**
     * Cancel of any other dialog (DialogCancelListener's last kind): releases the latch.
     */
    public static void countDownOnCancel(CountDownLatch latch, android.content.DialogInterface dialog) {
        latch.countDown();
    }

    /**
     * DialogClickListener kind 0: releases the latch.
     */
    public static void countDownOnClick(CountDownLatch latch, android.content.DialogInterface dialog, int which) {
        latch.countDown();
    }

    /**
     * OK of the message dialog (DialogClickListener kind 1): releases the latch, as in show().
     */
    public static void onShowClick(CountDownLatch latch, android.content.DialogInterface dialog, int which) {
        latch.countDown();
    }

    /**
     * Cancel button of the input dialog (DialogClickListener's last kind): the result stays empty
     * and the latch is released, as in input().
     */
    public static void onInputCancelClick(CountDownLatch latch, android.content.DialogInterface dialog, int which) {
        Log.d("debug", "取消了");
        latch.countDown();
    }

    /**
     * DialogLatchClickListener kind 0: the flag becomes true, then the latch is released.
     */
    public static void setTrueAndCountDown(AtomicBoolean flag, CountDownLatch latch, android.content.DialogInterface dialog, int which) {
        flag.set(true);
        latch.countDown();
    }

    /**
     * DialogLatchClickListener's other kinds: the flag becomes false, then the latch is released.
     */
    public static void setFalseAndCountDown(AtomicBoolean flag, CountDownLatch latch, android.content.DialogInterface dialog, int which) {
        flag.set(false);
        latch.countDown();
    }

    /**
     * 构造函数
     *
     * @param context Android上下文
     * @param scope   JavaScript作用域对象
     */
    public Dialogs(Context context, Scriptable scope) {
        this.context = context;
        // The scope is used only when confirm() calls its callback.
        this.scope = scope;
    }
}
