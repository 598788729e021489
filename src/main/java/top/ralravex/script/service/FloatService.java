/*
 * Runs an overlay service that draws a draggable floating button for starting and stopping a
 * script, plus an elapsed-time label, toast-like messages and dialog windows, all added directly
 * to the WindowManager. A bound client gets the instance through LocalBinder, which also records
 * the Activity used for UI capture. The static floatService and isRunning fields let other code
 * reach the instance and read the run state. A tap on the button drives a small state machine in
 * menuClick built on isRunning and canStop, while startScript and the stop helpers switch the icon
 * and the rotation animation. Several public methods post their window changes to the main-looper
 * handler, so those changes run on the main thread whatever thread calls them. onCreate must have
 * built floatView and rotationAnimator before most other methods run, since they use both without
 * null checks.
 */
package top.ralravex.script.service;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import android.view.ContextThemeWrapper;
import top.ralravex.script.R;
import top.ralravex.script.func.ScriptThreads;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.js.Engines;
import top.ralravex.script.js.LogWindowManager;

public class FloatService extends Service {
    @SuppressLint("StaticFieldLeak")
    public static FloatService floatService;
    /**
     * Shared run state: -1 before any run, 0 after a stop, 1 while a script runs; menuClick treats
     * -1 and 0 the same way.
     */
    public static int isRunning = -1;
    /**
     * Duration in milliseconds of one full turn of the button's rotation animation.
     */
    private final int millSecond = 8000;
    private File jsFile;
    /**
     * Supplied by LocalBinder.getService and null until a client binds that way; a long press
     * passes it to ScriptUtils.captureUiElement.
     */
    private Activity activity;
    /**
     * The touch start values are overwritten on every move event, so the move values hold the
     * change since the last event, not the whole drag.
     */
    private int mTouchStartX;
    private int mTouchStartY;
    private int mTouchCurrentX;
    private int mTouchCurrentY;
    private int mMoveX;
    private int mMoveY;
    private View floatView;
    private View timeLog;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private ObjectAnimator rotationAnimator;
    /**
     * Main-looper handler used for posted window changes and timers; onDestroy sets it to null.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private final IBinder binder = new LocalBinder();
    private MyCallback myCallback;
    private Vibrator vibrator;
    /**
     * Self-rescheduling runnable that refreshes the timer label; kept so that it can be removed
     * from the handler.
     */
    private Runnable timerTask;
    /**
     * Reference time for the elapsed-time label; each runTimeLog call resets it.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Toast views still attached, so onDestroy can remove any whose timed removal has not run yet.
     */
    private final ArrayList<TextView> toasts = new ArrayList<>();

    /**
     * Receives a message from menuClick when the user stops a running script with the button.
     */
    public interface MyCallback {
        void onTaskCompleted(String result);
    }

    /**
     * Passing true creates the timer label and starts its ticking on first use. Passing false only
     * sets the label to GONE, so the timer keeps updating the hidden label.
     */
    public void showLog(boolean bool) {
        if (bool) {
            if (timeLog == null) {
                runTimeLog();
            }
            if (timeLog != null) {
                timeLog.setVisibility(View.VISIBLE);
            }
        } else {
            if (timeLog != null) {
                timeLog.setVisibility(View.GONE);
            }
        }
    }

    public void setCallback(MyCallback callback) {
        this.myCallback = callback;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
        /**
         * Stores the caller's Activity before returning the service, so long-press capture and
         * getActivity depend on binding through this method.
         */
        public FloatService getService(Activity activity) {
            FloatService.this.activity = activity;
            return FloatService.this;
        }
    }

     @Override
     public int onStartCommand(Intent intent, int flags, int startId) {
           // START_STICKY asks the system to recreate the service if it is killed; the intent is
           // not read.
           return Service.START_STICKY;
     }


    private boolean canStop = false;

    /**
     * 服务创建
     */
    @Override
    public void onCreate() {
        Log.d("debug", "悬浮窗开启");
        // Only the first instance builds windows. A later onCreate while floatService is set skips
        // even super.onCreate and leaves floatView null.
        if (floatService == null) {
            super.onCreate();
            floatService = this;

            // 创建悬浮窗
            windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            floatWindow();

            // Must follow floatWindow, because the animator targets the start view inside
            // floatView.
            animator();
        }
    }

    /**
     * 悬浮窗旋转
     */
    private void animator() {
        // The animator is built but not started here: applyStartScript and applyMenuClickRunning
        // start it, and stopRotationAnimator or applyStopRotation cancel it.
        rotationAnimator = ObjectAnimator.ofFloat(floatView.findViewById(R.id.start), "rotation", 0f, 360f);
        rotationAnimator.setDuration(millSecond); //旋转一周的时间
        rotationAnimator.setInterpolator(new LinearInterpolator()); //设置匀速旋转
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE); //设置重复次数
    }

    public boolean isRunning() {
       return FloatService.isRunning == 1;
    }


    /**
     * 服务终止
     */
    @Override
    public void onDestroy() {
        Log.d("debug", "FloatService 执行力 onDestroy方法");
        // Clearing the static first lets a new instance initialize in its own onCreate.
        floatService = null;
        canStop = false;
        //移除悬浮窗
        stopRotationAnimator(false);
        rotationAnimator = null;
        // setFloatWindowVisible(false) may already have detached the button, so removal happens
        // only while it has a parent.
        if (floatView != null && floatView.getParent() != null) {
            windowManager.removeView(floatView);
        }
        if (timeLog != null) {
            windowManager.removeView(timeLog);
        }
        closeAllDialogs();
        // Iterates over a copy because removeToastView removes entries from toasts during the
        // loop.
        for (TextView toast : new ArrayList<>(toasts)) {
            removeToastView(toast);
        }
        windowManager = null;
        // The timer is removed before handler is set to null below.
        if (timerTask != null) {
            handler.removeCallbacks(timerTask);
        }
        handler = null;
        timeLog = null;
        LogWindowManager.getInstance(this).destroy();
        super.onDestroy();
    }


    /**
     * 悬浮窗布局堆
     */
    @SuppressLint("InflateParams")
    public void floatWindow() {
        layoutParams = new WindowManager.LayoutParams();
        // An overlay window of this type needs the draw-over-other-apps permission. NOT_FOCUSABLE
        // keeps key input with the apps below.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags =  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP;
        // The horizontal start is the screen width plus 20 pixels, and y starts a third of the way
        // down; for example, a 2400-pixel-high screen gives y = 800.
        layoutParams.x = this.getApplicationContext().getResources().getDisplayMetrics().widthPixels + 20;
        layoutParams.y = this.getApplicationContext().getResources().getDisplayMetrics().heightPixels / 3 ;

        // The theme wrapper applies the DialogAnimation style while inflating. The button starts
        // half transparent and becomes opaque only while a stop is armed.
        floatView = LayoutInflater.from(new ContextThemeWrapper(this, R.style.DialogAnimation)).inflate(R.layout.float_window, null);  //获取整个浮点按钮布局的实例
        floatView.setLayoutParams(layoutParams);
        floatView.setAlpha(0.5F);
        windowManager.addView(floatView, layoutParams);
        View start = floatView.findViewById(R.id.start);
        Log.d("debug", "悬浮窗点击");
        start.setOnTouchListener(new View.OnTouchListener() {
            // This startTime belongs to the listener and hides the service field of the same name
            // used by the timer label.
            private long startTime = 0L;
            // True between a down event and the next up or cancel event, so move events outside a
            // press are ignored.
            private boolean move = false;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //记录手指按下的位置
                    mTouchStartX = (int) event.getRawX();
                    mTouchStartY = (int) event.getRawY();
                    mMoveX = 0;
                    mMoveY = 0;
                    move = true;
                    startTime = event.getDownTime();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    //  手指移动的时候更新小悬浮窗的位置
                    if (!move) return false;
                    mTouchCurrentX = (int) event.getRawX();
                    mTouchCurrentY = (int) event.getRawY();
                    // Deltas are per event because the start point moves to the current point each
                    // time; from y=500, moves to 510 and then 525 add 10 and then 15.
                    mMoveX = mTouchCurrentX - mTouchStartX;
                    mMoveY = mTouchCurrentY - mTouchStartY;
                    mTouchStartX = mTouchCurrentX;
                    mTouchStartY = mTouchCurrentY;
                    // Only the vertical offset is applied, so a drag moves the button up and down
                    // at a fixed horizontal position.
                    layoutParams.y += mMoveY;
                    windowManager.updateViewLayout(floatView, layoutParams);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // 手指抬起时按住的时间决定是长按还是点击
                    move = false;
                    Log.d("debug", "悬浮窗按住时间间隔：" + (event.getEventTime() - startTime));
                    // A hold longer than 2000 ms also captures UI elements with the bound
                    // Activity, and then takes the long-press branch below, so it is never treated
                    // as a tap.
                    if (event.getEventTime() - startTime > 2000){
                        ScriptUtils.captureUiElement(activity);
                    }
                    // Holds longer than twice the system tap timeout count as drags and only
                    // commit the layout. If the timeout were 100 ms, a 150 ms press would be a tap
                    // and a 250 ms press would not.
                    if (event.getEventTime() - startTime > ViewConfiguration.getTapTimeout() + ViewConfiguration.getTapTimeout()){
                        windowManager.updateViewLayout(floatView, layoutParams);
                    } else {
                        // 按住时间足够短，视为点击
                        menuClick();
                    }
                }
                // Returning false leaves each event to the view's own handling as well.
                return false;
            }
        });
    }

    /**
     * false does nothing and does not cancel a running vibration. true plays one 500 ms pulse at
     * default amplitude, but only if the device has a vibrator.
     */
    public void vibrator(boolean bool) {
        if (vibrator == null) {
            vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        }
        if (bool && vibrator.hasVibrator()) {
                VibrationEffect effect = VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE);
                vibrator.vibrate(effect);
        }
    }

    public void shortToast(String str) {
        showToast(str, 2000);
    }

    public void longToast(String str) {
        showToast(str, 3500);
    }

    /**
     * Builds a toast-like overlay TextView with a semi-transparent black background, 200 px above
     * the bottom edge. It can't be touched or focused, and show is its lifetime in milliseconds.
     */
    private void showToast(String str, final int show) {
        final TextView toastView = new TextView(this);
        toastView.setText(str);
        toastView.setTextColor(Color.WHITE);
        toastView.setBackgroundColor(0xAA000000);
        toastView.setPadding(40, 20, 40, 20);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.y = 200;

        // If the window can't be added, the view is neither tracked nor scheduled for removal.
        try {
            windowManager.addView(toastView, params);
        } catch (Exception ignored) {
            return;
        }
        toasts.add(toastView);
        // Removal runs on the main-looper handler after show milliseconds: 2000 for shortToast and
        // 3500 for longToast.
        handler.postDelayed(() -> removeToastView(toastView), show);
    }

    /**
     * The view is dropped from the list first, so it is forgotten even if WindowManager refuses
     * the removal; that failure is only logged.
     */
    private void removeToastView(TextView toastView) {
        toasts.remove(toastView);
        try {
            windowManager.removeView(toastView);
        } catch (Exception e) {
            Log.d("error", "弹窗移除失败");
        }
    }

    /**
     * 弹出只含消息内容的弹窗
     */
    public void dialog(String message) {
        Log.d("debug", "弹窗打开了");
        // Posted so the dialog window is built on the main thread whatever thread calls this.
        handler.post(() -> addSingleTextDialog(message));
    }

    public void dialog(String title, String message) {
        Log.d("debug", "弹窗打开了");
        handler.post(() -> showDialogPair(title, message));
    }

    public void setClickable(boolean bool) {
        // Rebuilds the flags from scratch, so FLAG_KEEP_SCREEN_ON is set again and any earlier
        // setKeepScreenOn(false) is undone. false adds FLAG_NOT_TOUCHABLE, so touches pass to the
        // windows behind the button.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (!bool) {
            layoutParams.flags = layoutParams.flags
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        // The shared layoutParams changes on the calling thread, but the layout update runs on the
        // main thread.
        handler.post(() -> applySetClickable());
    }

    /**
     * Marks the script as stopped and removes the timer label and its ticking if shown. Icon and
     * rotation are left to callers such as applyStopRotation.
     */
    public void stopTimeLogAndRunning() {
        isRunning = 0;
        canStop = false;
        if (timeLog != null) {
            handler.removeCallbacks(timerTask);
            windowManager.removeView(timeLog);
            timeLog = null;
        }
    }

    /**
     * Resets the start time, so the label counts from zero on each call. The label sits 12 dp from
     * the left and 30 dp from the top, and it can't be touched.
     */
    public void runTimeLog() {
        startTime = System.currentTimeMillis();
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_APPLICATION_OVERLAY,
                LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCHABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_KEEP_SCREEN_ON
                | LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = ScriptUtils.dpToPx(this, 12);
        params.y = ScriptUtils.dpToPx(this, 30);
        // An existing label is reused, but a new ticking runnable is created and posted on every
        // call.
        if (timeLog == null) {
            timeLog = LayoutInflater.from(this).inflate(R.layout.run_time, null);
            timeLog.setLayoutParams(params);
            windowManager.addView(timeLog, params);
        }
        TextView tv = timeLog.findViewById(R.id.tv_time);
        timerTask = new Runnable() {
            @Override
            public void run() {
                tv.setText(ScriptUtils.msToTime(System.currentTimeMillis() - startTime));
                // Reschedules itself every 250 ms until removeCallbacks(timerTask) runs in
                // stopTimeLogAndRunning or onDestroy.
                handler.postDelayed(this, 250L);
            }
        };
        handler.post(timerTask);
    }

    /**
     * With post true, the stop is queued on the main thread and, through applyStopRotation, also
     * ends the timer and the run state. With false, only the icon, its 38 dp size and the rotation
     * are reset, on the current thread.
     */
    public void stopRotationAnimator(boolean post) {
        if (post) {
            handler.post(() -> applyStopRotation());
        } else {
            ((ImageView) floatView.findViewById(R.id.start)).setImageResource(R.mipmap.baseline_not_started_white_20);
            floatView.findViewById(R.id.start).setLayoutParams(new RelativeLayout.LayoutParams(ScriptUtils.dpToPx(this, 38), ScriptUtils.dpToPx(this, 38)));
            if (rotationAnimator.isRunning()) {
                rotationAnimator.cancel();
                // cancel leaves the view at its current angle, so it is turned back upright.
                floatView.findViewById(R.id.start).setRotation(0);
            }
        }
    }

    public void setFloatWindowVisible(boolean visibility) {
        if (floatView != null && windowManager != null) {
            // The window is added only when detached and removed only when attached, so repeating
            // the same value changes nothing; failures are logged.
            handler.post(() -> applyFloatWindowVisible(visibility));
        }
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        if (layoutParams != null && floatView != null && windowManager != null) {
            // Toggles only the keep-screen-on bit of the shared layoutParams; a later setClickable
            // call sets that bit again.
            handler.post(() -> applyKeepScreenOn(keepScreenOn));
        }
    }

    private void applySetClickable() {
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    // 按顺序执行点击按钮
    private void menuClick() {
        // When no script runs, a tap only starts the chosen file. While running, the first tap
        // arms a stop: rotation halts, a smaller stop icon appears and the button turns opaque. If
        // no second tap comes within 3000 ms, applyMenuClickRunning restores the running look. A
        // second tap within that time stops the scripts, resets the icon and notifies myCallback.
        Log.d("debug", "状态：" + isRunning + ":" + canStop);
        if (isRunning == -1 || isRunning == 0) {
            // With no file chosen, the tap does nothing.
            if (getJsFile() != null) {
                // 开始脚本
                Engines resultEngines = new Engines(this);
                resultEngines.execScript(getJsFile(), true);
            }
            return;
        }

        if (canStop) {
            // The animator isn't cancelled here because arming the stop already cancelled it.
            isRunning = 0;
            // 停止脚本
            ScriptThreads.runMatchingScripts(true);

            ((ImageView) floatView.findViewById(R.id.start)).setImageResource(R.mipmap.baseline_not_started_white_20);
            floatView.findViewById(R.id.start).setLayoutParams(new RelativeLayout.LayoutParams(ScriptUtils.dpToPx(this, 38), ScriptUtils.dpToPx(this, 38)));
            if (myCallback != null) {
                myCallback.onTaskCompleted("已经停止");
            }
            canStop = false;
        } else {
            stopRotationAnimator(false);
            ((ImageView) floatView.findViewById(R.id.start)).setImageResource(R.drawable.baseline_stop_white_20);
            floatView.findViewById(R.id.start).setLayoutParams(new RelativeLayout.LayoutParams(ScriptUtils.dpToPx(this, 32), ScriptUtils.dpToPx(this, 32)));
            canStop = true;
            floatView.setAlpha(1f);
            // 创建并启动定时任务
            handler.postDelayed(() -> applyMenuClickRunning(), 3000);
        }
    }

    public void setJsFile(File file) {
        // Ignored for a null file or while isRunning is 1; otherwise the play icon is shown and
        // the file is kept for menuClick.
        if (isRunning != 1 && file != null) {
            ((ImageView) floatView.findViewById(R.id.start)).setImageResource(R.drawable.baseline_play_arrow_white_20);
            this.jsFile = file;
        }
    }

    public File getJsFile() {
        return jsFile;
    }

    public void startScript() {
        // Posts through a new main-looper handler rather than the field, so it doesn't depend on
        // that field being non-null.
        new Handler(Looper.getMainLooper()).post(() -> applyStartScript());
    }

    /**
     * 开始脚本-启动动画
     */
    private void applyStartScript() {
        Log.d("debug", "开始悬浮窗和时间窗口");
        // Marks the run as started and starts the rotation; the timer label isn't started here.
        isRunning = 1;

        // 启动旋转动画
        rotationAnimator.start();

        ((ImageView) floatView.findViewById(R.id.start)).setImageResource(R.mipmap.baseline_not_started_white_20);
        Log.d("debug", "开始悬浮窗和时间窗口-2");
    }

    private void applyStopRotation() {
        ((ImageView) floatView.findViewById(R.id.start)).setImageResource(R.mipmap.baseline_not_started_white_20);
        floatView.findViewById(R.id.start).setLayoutParams(new RelativeLayout.LayoutParams(ScriptUtils.dpToPx(this, 38), ScriptUtils.dpToPx(this, 38)));
        if (rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
            floatView.findViewById(R.id.start).setRotation(0);
        }
        // Unlike the synchronous path of stopRotationAnimator, this also sets isRunning to 0 and
        // removes the timer label.
        stopTimeLogAndRunning();
    }

    private void applyMenuClickRunning() {
        // canStop is already false if the second tap stopped the script, and then only the
        // transparency is restored.
        if (canStop) {
            canStop = false;
            ((ImageView) floatView.findViewById(R.id.start)).setImageResource(R.mipmap.baseline_not_started_white_20);
            floatView.findViewById(R.id.start).setLayoutParams(new RelativeLayout.LayoutParams(ScriptUtils.dpToPx(this, 38), ScriptUtils.dpToPx(this, 38)));
            isRunning = 1;
            rotationAnimator.start(); // 开始旋转动画
        }
        // Transparency returns to half in both cases.
        floatView.setAlpha(0.5f);
    }

    private void applyFloatWindowVisible(boolean visibility) {
        try {
            if (visibility) {
                if (floatView.getParent() == null) {
                    windowManager.addView(floatView, layoutParams);
                }
            } else {
                if (floatView.getParent() != null) {
                    windowManager.removeView(floatView);
                }
            }
        } catch (Exception e) {
            Log.e("error", "设置悬浮窗显示/隐藏失败：" + e.getMessage());
        }
    }

    private void applyKeepScreenOn(boolean keepScreenOn) {
        try {
            if (keepScreenOn) {
                // Affects only the button window; toasts and dialogs set their own flags.
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            } else {
                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            }
            windowManager.updateViewLayout(floatView, layoutParams);
        } catch (Exception e) {
            Log.e("error", "设置屏幕常亮失败：" + e.getMessage());
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * 创建确认弹窗
     * @param title 标题
     * @param message 消息内容
     * @param confirmText 确认按钮文本
     * @param cancelText 取消按钮文本
     * @param onConfirm 确认回调函数
     * @param onCancel 取消回调函数
     * @return 弹窗视图
     */
    @SuppressLint("InflateParams")
    public View createConfirmDialog(String title, String message,
                                    String confirmText, String cancelText,
                                    Runnable onConfirm, Runnable onCancel) {
        // A full-screen, non-focusable window centered vertically. Unlike the dialog methods, it
        // is added right away on the calling thread instead of being posted.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_VERTICAL;
        params.x = this.getApplicationContext().getResources().getDisplayMetrics().widthPixels + 20;

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
        dialogView.setLayoutParams(params);

        TextView titleText = dialogView.findViewById(R.id.title);
        // Each view lookup is null-checked, so a layout without a title, message or button still
        // shows. With no button, only removeDialog or closeAllDialogs can close it.
        if (titleText != null) {
            titleText.setText(title);
        }

        TextView messageText = dialogView.findViewById(R.id.message);
        if (messageText != null) {
            messageText.setText(message);
        }

        TextView okButton = dialogView.findViewById(R.id.confirm);
        if (okButton != null) {
            okButton.setText(confirmText);
            // Either button runs its callback first and then removes the dialog; a null callback
            // just closes it.
            okButton.setOnClickListener(v -> runConfirmAndDismiss(onConfirm, dialogView, v));
        }

        TextView cancelButton = dialogView.findViewById(R.id.cancel);
        if (cancelButton != null) {
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(v -> runConfirmAndRemove(onCancel, dialogView, v));
        }

        windowManager.addView(dialogView, params);
        dialogs.add(dialogView); // 添加到弹窗列表
        // Returned so callers can close the dialog themselves with removeDialog.
        return dialogView;
    }

    // 执行回调并删除弹窗
    private void runConfirmAndDismiss(Runnable onConfirm, View dialogView, View view) {
        if (onConfirm != null) {
            onConfirm.run();
        }
        removeDialog(dialogView);
    }

    // 执行回调并删除弹窗
    private void runConfirmAndRemove(Runnable onConfirm, View dialogView, View view) {
        if (onConfirm != null) {
            onConfirm.run();
        }
        removeDialog(dialogView);
    }

    /**
     * 取消所有确认弹窗
     */
    public void closeAllDialogs() {
        // Removes every tracked dialog, then empties the list; onDestroy also calls this.
        for (View dialog : dialogs) {
            windowManager.removeView(dialog);
        }
        dialogs.clear();
    }

    /** 保存弹窗的 View 引用 */
    private ArrayList<View> dialogs = new ArrayList<>();
    /**
     * A null view or a cleared windowManager makes this do nothing, and the view leaves the list
     * only when the removal succeeded.
     */
    public void removeDialog(View dialogView) {
        if (dialogView != null && windowManager != null) {
            try {
                windowManager.removeView(dialogView);
                dialogs.remove(dialogView);
            } catch (Exception e) {
                Log.e("FloatService", "Error removing dialog", e);
            }
        }
    }

    /**
     * Uses the same full-screen window setup as createConfirmDialog, with the title hidden and an
     * OK button that closes the dialog.
     */
    private void addSingleTextDialog(String message) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_VERTICAL;
        params.x = this.getApplicationContext().getResources().getDisplayMetrics().widthPixels + 20;

        View dialogView = LayoutInflater.from(this).inflate(R.layout.text_dialog, null);
        dialogView.setLayoutParams(params);
        dialogView.findViewById(R.id.title).setVisibility(View.GONE);
        ((TextView) dialogView.findViewById(R.id.message)).setText(message);
        dialogView.findViewById(R.id.okButton).setOnClickListener(v -> removeDialogView(dialogView, v));

        windowManager.addView(dialogView, params);
        dialogs.add(dialogView);
    }

    /**
     * Called only from the OK buttons of the text dialogs; it removes the window and stops
     * tracking it.
     */
    private void removeDialogView(View dialogView, View view) {
        windowManager.removeView(dialogView);
        dialogs.remove(dialogView);
    }

    /**
     * Like addSingleTextDialog, but also shows the title.
     */
    private void showDialogPair(String title, String message) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_VERTICAL;
        params.x = this.getApplicationContext().getResources().getDisplayMetrics().widthPixels + 20;

        View dialogView = LayoutInflater.from(this).inflate(R.layout.text_dialog, null);
        dialogView.setLayoutParams(params);
        ((TextView) dialogView.findViewById(R.id.title)).setText(title);
        ((TextView) dialogView.findViewById(R.id.message)).setText(message);
        dialogView.findViewById(R.id.okButton).setOnClickListener(v -> removeDialogView(dialogView, v));

        windowManager.addView(dialogView, params);
        dialogs.add(dialogView);
    }
}
