/*
 * Keeps one floating overlay window per process that shows timestamped log lines, with a draggable
 * title bar, a resize handle and a close button. Public setters store each setting in a field and
 * post the matching apply step to a main-thread handler, and createLogWindow reads those fields
 * when it builds the view, so settings made before show() still take effect. addLog, clearLogs and
 * setMaxLogLines change the shared logMessages list under its own lock from any thread, then post
 * a refresh that rebuilds the whole text. hide() drops the view so the next show() inflates a
 * fresh one, and destroy() also clears the logs and the singleton.
 */
package top.ralravex.script.js;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import top.ralravex.script.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 日志窗口管理类
 * 用于在屏幕上显示实时日志信息
 */
public class LogWindowManager {
    private static final String TAG = "LogWindowManager";
    /**
     * The one shared manager, created lazily by getInstance and set back to null only by destroy.
     */
    private static LogWindowManager instance;
    
    private Context context;
    private WindowManager windowManager;
    /**
     * Bound to the main looper, so view and WindowManager work posted here runs on the UI thread
     * whichever thread called the setter.
     */
    private Handler handler;
    /**
     * Null until createLogWindow runs and again after myHide or destroy; runShowInternal uses null
     * to decide whether to inflate a new layout.
     */
    private View logWindowView = null;
    
    // UI 组件
    private TextView logTextView;
    /**
     * Like the other view fields here, this is assigned only in createLogWindow, so it is null
     * before the first show and after destroy.
     */
    private ScrollView scrollView;
    private HorizontalScrollView horizontalScrollView;
    private View titleBar;
    private TextView titleTextView;
    private ImageView resizeIcon;
    private ImageView closeIcon;
    
    // 窗口尺寸
    private int windowWidth = 600;
    /**
     * Window size in pixels, changed by setSize and by the resize drag; any non-positive value
     * falls back to 600x400 when the window is created.
     */
    private int windowHeight = 400;
    
    // 布局参数
    private WindowManager.LayoutParams layoutParams;
    
    // 拖动相关
    private boolean isDragging = false;
    /**
     * Raw screen coordinates at ACTION_DOWN, used only to test the 5-pixel drag threshold.
     */
    private int mTouchStartX, mTouchStartY;
    /**
     * Pointer position of the previous move event; the drag adds each step's difference to the
     * window position.
     */
    private int mLastX, mLastY;
    
    // 缩放相关
    private boolean isResizing = false;
    /**
     * Resize deltas are measured from this down point against the size captured at the same
     * moment, not step by step.
     */
    private int resizeStartX, resizeStartY;
    private int resizeStartWidth, resizeStartHeight;
    
    // 日志消息列表
    private final ArrayList<String> logMessages = new ArrayList<>();
    /**
     * Once the list grows past this count, the oldest lines are dropped; setMaxLogLines never
     * stores less than 1.
     */
    private int maxLogLines = 1000; // 最多保存的日志行数
    /**
     * Checked only by refreshes that ask to scroll, which are the ones posted by addLog.
     */
    private boolean shouldAutoScroll = true; // 是否自动滚动
    
    /**
     * SimpleDateFormat is not thread-safe; addLog only formats inside synchronized(logMessages),
     * so concurrent callers are serialized.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
    
    // 配置属性
    private int backgroundColor = 0xCC2D2D2D; // 半透明深灰色背景
    private int textColor = 0xFFFFFFFF; // 白色文字
    private int textSize = 14; // 默认文字大小
    private float lineHeight = 2.0f; // 默认行高
    private String titleText = null; // null表示使用应用名称
    private int titleTextColor = 0xFFFFFFFF; // 标题文字颜色
    private int titleTextSize = 14; // 标题文字大小
    /**
     * Because 0xFFFFFFFF equals -1 as an int, both this default and opaque white take the
     * auto-darkened path in updateTitleBarColor.
     */
    private int titleBarColor = 0xFFFFFFFF; // -1 表示根据背景色自动变深20%
    private int closeButtonColor = 0xFFFFFFFF; // 默认不透明白色
    private int resizeButtonColor = 0xFFB0CCC9; // 默认不透明灰色
    
    // 窗口位置
    // x 和 y 作为屏幕边框的起点，小于 0 时，使用状态栏高度作为起点
    private int x = -1;
    /**
     * Together with x, a negative value means no position was given; createLogWindow then replaces
     * it with the status bar height.
     */
    private int y = -1;
    
    // 移动范围限制
    private boolean allowMoveToTop = true; // 允许移动到屏幕顶部
    /**
     * Both movement flags are read on every drag and resize move event, so changing them does not
     * move the window right away.
     */
    private boolean allowMoveToBottom = true; // 允许移动到屏幕底部
    
    // 窗口可点击状态
    private boolean windowClickable = true; // 默认可点击
    
    private LogWindowManager(Context context) {
        // Keeping the application context means the singleton holds no Activity that would
        // otherwise stay in memory.
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.handler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Synchronized so that two threads calling first at once still get one instance; the context
     * passed to later calls is ignored.
     */
    public static synchronized LogWindowManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogWindowManager(context);
        }
        return instance;
    }
    
    /**
     * 显示日志窗口
     */
    public void show() {
        // Posted because inflating the layout and calling addView must happen on the main thread.
        handler.post(() -> runShowInternal());
    }
    
    /**
     * 隐藏日志窗口
     */
    public void hide() {
        // Goes through the same queue as show(), so a hide called right after a show runs after
        // it.
        handler.post(() -> myHide());
    }
    
    /**
     * 添加日志消息
     */
    public void addLog(String message) {
        synchronized (logMessages) {
            // Each line is the HH:mm:ss.SSS time, six spaces and then the message.
            String logLine = timeFormat.format(new Date()) + "      " + message;
            logMessages.add(logLine);
            
            // 限制日志行数
            if (logMessages.size() > maxLogLines) {
                logMessages.remove(0);
            }
        }
        
        // 更新UI
        updateLogDisplay(true);
    }
    
    /**
     * 清空日志
     */
    public void clearLogs() {
        synchronized (logMessages) {
            logMessages.clear();
        }
        // A cleared list has nothing to scroll to, so this refresh asks for no scroll.
        updateLogDisplay(false);
    }
    
    /**
     * 设置窗口位置
     */
    public void setPosition(int x, int y) {
        // The values are applied without clamping to the screen, unlike a drag; with no window
        // yet, they wait in the fields for createLogWindow.
        this.x = x;
        this.y = y;
        handler.post(() -> applyPositionInternal(x, y));
    }
    
    /**
     * 设置窗口大小
     */
    public void setSize(int width, int height) {
        // Non-positive sizes fall back to 600x400; the locals carry the values as they were at
        // call time into the posted lambda.
        this.windowWidth = width > 0 ? width : 600;
        this.windowHeight = height > 0 ? height : 400;
        int newWidth = windowWidth;
        int newHeight = windowHeight;
        handler.post(() -> applySizeInternal(newWidth, newHeight));
    }
    
    /**
     * 设置窗口背景颜色
     * @param color ARGB 颜色值（例如：0xCC000000 表示半透明黑色，AA = alpha）
     */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        // 添加调试日志
        Log.d(TAG, "设置背景色: 0x" + Integer.toHexString(color) + ", Alpha=" + ((color >>> 24) & 0xFF) + ", RGB=0x" + Integer.toHexString(color & 0xFFFFFF));
        // The apply step also recolors the title bar, because the automatic title bar color is
        // derived from this background.
        handler.post(() -> applyBackgroundColorInternal(color));
    }
    
    /**
     * 设置标题名称
     * @param title 标题文字，null 表示使用应用名称
     */
    public void setTitleText(String title) {
        this.titleText = title;
        // Read off the main thread; when the view was never built the title is only stored, and
        // createLogWindow applies it later.
        if (titleTextView != null) {
            handler.post(() -> applyTitleTextInternal(title));
        }
    }
    
    /**
     * 设置标题文字颜色
     * @param color ARGB 颜色值
     */
    public void setTitleTextColor(int color) {
        this.titleTextColor = color;
        if (titleTextView != null) {
            handler.post(() -> applyTitleTextColorInternal(color));
        }
    }
    
    /**
     * 设置标题文字大小
     * @param size 文字大小（sp）
     */
    public void setTitleTextSize(int size) {
        this.titleTextSize = size;
        if (titleTextView != null) {
            handler.post(() -> applyTitleTextSizeInternal(size));
        }
    }
    
    /**
     * 设置标题栏颜色
     * @param color ARGB 颜色值，-1 表示根据背景色自动变深20%
     */
    public void setTitleBarColor(int color) {
        this.titleBarColor = color;
        // Always posted; updateTitleBarColor does nothing while no title bar exists.
        handler.post(() -> updateTitleBarColor());
    }
    
    /**
     * 更新标题栏颜色
     */
    private void updateTitleBarColor() {
        if (titleBar == null) return;
        
        int finalColor = titleBarColor;
        // Worked example: the default background 0xCC2D2D2D has channels of 45, and 45 * 0.8 gives
        // 36 (0x24), so the bar becomes 0xCC242424 with the alpha kept.
        if (finalColor == -1) {
            // 如果未设置标题栏颜色，根据背景色自动变深20%
            int alpha = (backgroundColor >>> 24) & 0xFF;
            int red = (backgroundColor >>> 16) & 0xFF;
            int green = (backgroundColor >>> 8) & 0xFF;
            int blue = backgroundColor & 0xFF;
            
            // 变深20%
            float darkenFactor = 0.8f;
            red = Math.max(0, (int)(red * darkenFactor));
            green = Math.max(0, (int)(green * darkenFactor));
            blue = Math.max(0, (int)(blue * darkenFactor));
            
            // The alpha byte is put back unchanged, so the bar is exactly as transparent as the
            // background.
            finalColor = (alpha << 24) | (red << 16) | (green << 8) | blue;
        }
        
        titleBar.setBackgroundColor(finalColor);
    }
    
    /**
     * 设置按钮颜色
     * @param closeColor 关闭按钮颜色，ARGB 格式
     * @param resizeColor 拉伸按钮颜色，ARGB 格式
     */
    public void setButtonColors(int closeColor, int resizeColor) {
        // Stored so that createLogWindow tints the icons of each new view with the last chosen
        // colors.
        this.closeButtonColor = closeColor;
        this.resizeButtonColor = resizeColor;
        setButtonColorsInternal(closeColor, resizeColor);
    }
    
    /**
     * 在主线程中应用按钮颜色
     */
    private void setButtonColorsInternal(int closeColor, int resizeColor) {
        // Also called from createLogWindow on the main thread; because it posts, the tint lands
        // only after that method returns.
        handler.post(() -> applyButtonColorsInternal(closeColor, resizeColor));
    }
    
    private void applyButtonColorsInternal(int closeColor, int resizeColor) {
        if (closeIcon != null) {
            // SRC_IN paints the given color wherever the icon has pixels and keeps the icon's own
            // shape and alpha.
            closeIcon.setColorFilter(closeColor, PorterDuff.Mode.SRC_IN);
        }
        if (resizeIcon != null) {
            resizeIcon.setColorFilter(resizeColor, PorterDuff.Mode.SRC_IN);
        }
    }
    
    private void applyPositionInternal(int x, int y) {
        // The params are updated even when the view is not attached; getParent() is null for a
        // view that is not in the window manager, and updateViewLayout is skipped then.
        if (layoutParams != null) {
            layoutParams.x = x;
            layoutParams.y = y;
            if (logWindowView != null && logWindowView.getParent() != null) {
                try {
                    windowManager.updateViewLayout(logWindowView, layoutParams);
                } catch (Exception e) {
                    Log.e(TAG, "更新窗口位置失败：" + e.getMessage());
                }
            }
        }
    }
    
    private void applySizeInternal(int width, int height) {
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
            if (logWindowView != null && logWindowView.getParent() != null) {
                try {
                    windowManager.updateViewLayout(logWindowView, layoutParams);
                } catch (Exception e) {
                    Log.e(TAG, "更新窗口大小失败：" + e.getMessage());
                }
            }
        }
    }
    
    private void applyBackgroundColorInternal(int color) {
        // Looks the container up by id each time because no field keeps it; without a window the
        // color only lives in the backgroundColor field.
        if (logWindowView != null) {
            FrameLayout logContainer = logWindowView.findViewById(R.id.log_container);
            if (logContainer != null) {
                logContainer.setBackgroundColor(color);
                Log.d(TAG, "已应用背景色到 log_container");
            } else {
                Log.w(TAG, "log_container 为 null，无法设置背景色");
            }
            updateTitleBarColor();
        } else {
            Log.d(TAG, "logWindowView 为 null，背景色已保存，将在创建窗口时应用");
        }
    }
    
    /**
     * Static entry point for the posted runnable (ActionRunner 28).
     */
    public static void applyTitleText(LogWindowManager manager, String title) {
        // Calls the private setter directly without posting, so it needs the main thread and an
        // existing title view, since titleTextView is used without a null check.
        manager.applyTitleTextInternal(title);
    }

    private void applyTitleTextInternal(String title) {
        // Same rule as in createLogWindow: a null or empty title shows the application label.
        String displayTitle = (title == null || title.isEmpty()) ? getAppName() : title;
        titleTextView.setText(displayTitle);
    }
    
    private void applyTitleTextColorInternal(int color) {
        titleTextView.setTextColor(color);
    }
    
    private void applyTitleTextSizeInternal(int size) {
        // TextView.setTextSize(float) reads the value as sp.
        titleTextView.setTextSize(size);
    }
    
    private void applyTextSizeInternal(int size) {
        logTextView.setTextSize(size);
        // The multiplier is lineHeight - 1: the default 2.0 gives 1.0, which is normal spacing,
        // while 1.5 gives 0.5 and pulls the lines closer together.
        logTextView.setLineSpacing(0.0f, lineHeight - 1.0f);
    }
    
    private void applyTextColorInternal(int color) {
        logTextView.setTextColor(color);
    }
    
    private void applyClickableInternal(boolean clickable) {
        try {
            if (logWindowView != null && layoutParams != null && windowManager != null) {
                // Prefers the params object the window manager holds for the view and falls back
                // to the stored layoutParams.
                ViewGroup.LayoutParams currentParams = logWindowView.getLayoutParams();
                WindowManager.LayoutParams params;
                if (currentParams instanceof WindowManager.LayoutParams) {
                    params = (WindowManager.LayoutParams) currentParams;
                } else {
                    params = layoutParams;
                }
                int oldFlags = params.flags;
                int newFlags;
                // FLAG_NOT_TOUCHABLE makes touches pass through this window to the windows below
                // it.
                if (!clickable) {
                    newFlags = oldFlags | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                } else {
                    newFlags = oldFlags & ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                }
                // When the flag already has the wanted state, the window is left alone.
                if (newFlags != oldFlags) {
                    params.flags = newFlags;
                    try {
                        windowManager.updateViewLayout(logWindowView, params);
                        Log.d(TAG, "窗口可点击状态已更新：" + (clickable ? "可点击" : "不可点击"));
                    } catch (IllegalArgumentException e) {
                        Log.w(TAG, "窗口可能已被移除，无法更新可点击状态: " + e.getMessage());
                        // Restoring the old flags keeps the params in line with what the window
                        // really has after the update failed.
                        params.flags = oldFlags;
                    } catch (Exception e) {
                        Log.e(TAG, "更新窗口可点击状态时发生异常", e);
                        params.flags = oldFlags;
                    }
                }
                return;
            }
            // With no window, only the windowClickable field takes effect, and createLogWindow
            // reads it when it builds the params.
            Log.d(TAG, "没有可用的窗口，暂不更新可点击状态");
        } catch (Exception e) {
            Log.e(TAG, "更新窗口可点击状态失败", e);
        }
    }
    
    private void runShowInternal() {
        try {
            // After hide() the view is null, so each show following a hide inflates and configures
            // a new layout.
            if (logWindowView == null) {
                createLogWindow();
            }
            if (logWindowView != null && layoutParams != null) {
                try {
                    // WindowManager throws when the view is already attached, as with a second
                    // show() without a hide(); that case only refreshes the text.
                    windowManager.addView(logWindowView, layoutParams);
                    updateLogDisplay(false);
                } catch (Exception e) {
                    String message = e.getMessage();
                    if (message != null && message.contains("already been added")) {
                        // 窗口已添加，只刷新日志
                        updateLogDisplay(false);
                    } else {
                        Log.e(TAG, "添加窗口失败：" + message, e);
                        // Clearing both lets the next show() try again from a fresh inflate.
                        logWindowView = null;
                        layoutParams = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "显示日志窗口失败：" + e.getMessage(), e);
            logWindowView = null;
            layoutParams = null;
        }
    }
    
    /**
     * 设置文字最多显示的行数
     * @param maxLines 最多显示的行数
     */
    public void setMaxLogLines(int maxLines) {
        // Non-positive limits become 1, and lines above the new limit are removed from the oldest
        // end right away.
        this.maxLogLines = maxLines > 0 ? maxLines : 1;
        // 如果当前日志行数超过新的最大值，删除多余的行
        synchronized (logMessages) {
            while (logMessages.size() > maxLogLines) {
                logMessages.remove(0);
            }
        }
        updateLogDisplay(false);
    }
    
    /**
     * 设置日志文字大小
     * @param size 文字大小（sp）
     */
    public void setTextSize(int size) {
        this.textSize = size;
        // Without a view the size is only stored; createLogWindow applies textSize when it builds
        // the window.
        if (logTextView != null) {
            handler.post(() -> applyTextSizeInternal(size));
        }
    }
    
    /**
     * 设置行高
     * @param height 行高，实际行距倍数为 height - 1.0
     */
    public void setLineHeight(float height) {
        this.lineHeight = height;
        if (logTextView != null) {
            handler.post(() -> {
                // Same formula as in createLogWindow: a spacing multiplier of height - 1.
                logTextView.setLineSpacing(0.0f, height - 1.0f);
            });
        }
    }
    
    /**
     * 设置文字颜色
     * @param color ARGB 颜色值
     */
    public void setTextColor(int color) {
        this.textColor = color;
        if (logTextView != null) {
            handler.post(() -> applyTextColorInternal(color));
        }
    }
    
    /**
     * 设置是否自动滚动
     * @param autoScroll true 表示自动滚动到最新日志，false 表示不自动滚动
     */
    public void setAutoScroll(boolean autoScroll) {
        // No refresh is posted here; the flag takes effect on the next addLog.
        this.shouldAutoScroll = autoScroll;
    }
    
    /**
     * 设置是否允许移动到顶部
     * true: 允许移动到屏幕顶部（y >= 0）
     * false: 不允许移动到屏幕顶部（y >= statusBarHeight）
     */
    public void setAllowMoveToTop(boolean allow) {
        this.allowMoveToTop = allow;
    }
    
    /**
     * 设置是否允许移动到底部
     * true: 允许移动到屏幕底部（y + windowHeight <= screenHeight）
     * false: 不允许移动到屏幕底部（y + windowHeight <= screenHeight - navigationBarHeight）
     */
    public void setAllowMoveToBottom(boolean allow) {
        this.allowMoveToBottom = allow;
    }
    
    /**
     * 获取背景颜色
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }
    
    /**
     * 获取标题文字
     */
    public String getTitleText() {
        return titleText;
    }
    
    /**
     * 获取标题文字颜色
     */
    public int getTitleTextColor() {
        return titleTextColor;
    }
    
    /**
     * 获取标题文字大小
     */
    public int getTitleTextSize() {
        return titleTextSize;
    }
    
    /**
     * 获取标题栏颜色
     */
    public int getTitleBarColor() {
        return titleBarColor;
    }
    
    /**
     * 获取关闭按钮颜色
     */
    public int getCloseButtonColor() {
        return closeButtonColor;
    }
    
    /**
     * 获取拉伸按钮颜色
     */
    public int getResizeButtonColor() {
        return resizeButtonColor;
    }
    
    /**
     * 获取最大日志行数
     */
    public int getMaxLogLines() {
        return maxLogLines;
    }
    
    /**
     * 获取窗口 x 坐标
     */
    public int getX() {
        // Returns -1 until a window was created; after that it holds the status bar fallback, the
        // setPosition value or the last dragged position.
        return x;
    }
    
    /**
     * 获取窗口 y 坐标
     */
    public int getY() {
        return y;
    }
    
    /**
     * 获取文字颜色
     */
    public int getTextColor() {
        return textColor;
    }
    
    /**
     * 获取文字大小
     */
    public int getTextSize() {
        return textSize;
    }
    
    /**
     * 获取行高
     */
    public float getLineHeight() {
        return lineHeight;
    }
    
    /**
     * 获取窗口宽度
     */
    public int getWidth() {
        // Also reflects sizes set by the resize handle, not only by setSize.
        return windowWidth;
    }
    
    /**
     * 获取窗口高度
     */
    public int getHeight() {
        return windowHeight;
    }
    
    /**
     * 设置日志窗口是否可点击
     * @param clickable true 表示可点击（默认），false 表示不可点击（点击后触发的内容会穿过日志窗口触发在下方窗口上）
     */
    public void setClickable(boolean clickable) {
        this.windowClickable = clickable;
        // Posted because updateViewLayout has to run on the main thread.
        handler.post(() -> applyClickableInternal(clickable));
    }
    
    /**
     * 窗口是否可点击
     * @return true 表示可点击，false 表示不可点击
     */
    public boolean isClickable() {
        return windowClickable;
    }
    
    /**
     * 是否允许移动到顶部
     */
    public boolean isAllowMoveToTop() {
        return allowMoveToTop;
    }
    
    /**
     * 是否允许移动到底部
     */
    public boolean isAllowMoveToBottom() {
        return allowMoveToBottom;
    }
    
    /**
     * 隐藏日志窗口（myHide方法）
     */
    public void myHide() {
        // hide() posts this method, while destroy() calls it on whatever thread destroy runs on.
        try {
            if (logWindowView != null) {
                try {
                    // Errors are swallowed, for example when the view is not attached to the
                    // window manager.
                    windowManager.removeView(logWindowView);
                } catch (Exception e) {
                    // 忽略移除视图时的异常，可能已经移除
                }
                // Only the root reference is dropped; layoutParams and the child view fields stay
                // set until createLogWindow overwrites them.
                logWindowView = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "隐藏日志窗口失败：" + e.getMessage(), e);
        }
    }
    
    /**
     * 更新日志显示
     */
    private void updateLogDisplay(boolean scroll) {
        // Posting lets addLog run on background threads; each call queues one full rebuild of the
        // text.
        handler.post(() -> refreshLogDisplayInternal(scroll));
    }
    
    private void updateLogDisplay() {
        updateLogDisplay(true);
    }
    
    /**
     * Copies the list under the lock so a concurrent addLog cannot change it during iteration; the
     * cost grows with the total length of all stored lines.
     */
    private void refreshLogDisplayInternal(boolean scroll) {
        if (logTextView != null) {
            StringBuilder builder = new StringBuilder();
            synchronized (logMessages) {
                for (String line : logMessages) {
                    builder.append(line);
                    builder.append("\n");
                }
            }
            logTextView.setText(builder.toString());
            if (scroll && shouldAutoScroll) {
                // Posted to the ScrollView so the scroll runs after the new text is laid out;
                // scrolling at once would use the old content height.
                scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
            }
        }
    }
    
    /**
     * 获取系统导航栏高度
     */
    @SuppressLint("InternalInsetResource")
    private int getNavigationBarHeight() {
        int result = 0;
        try {
            // Looks up the platform dimen navigation_bar_height and returns 0 when it does not
            // exist or the lookup fails.
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            // 忽略异常
        }
        return result;
    }
    
    /**
     * 获取状态栏高度
     */
    @SuppressLint("InternalInsetResource")
    private int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 for a missing resource, and the height then stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
    /**
     * 获取应用名称
     */
    private String getAppName() {
        try {
            PackageManager packageManager = context.getPackageManager();
            String appName = packageManager.getApplicationLabel(
                context.getApplicationInfo()).toString();
            // Falls back to a fixed label when the application label cannot be read.
            return appName != null ? appName : "日志窗口";
        } catch (Exception e) {
            Log.w(TAG, "获取应用名称失败：" + e.getMessage());
            return "日志窗口";
        }
    }
    
    /**
     * 创建日志窗口
     */
    @SuppressLint("ClickableViewAccessibility")
    private void createLogWindow() {
        // 加载布局
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root the layout's own layout_* attributes on the root are not applied; the
        // window size comes from WindowManager.LayoutParams.
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.floating_log_window, null);
        
        // 查找视图组件
        titleBar = view.findViewById(R.id.title_bar);
        titleTextView = view.findViewById(R.id.title_text);
        FrameLayout logContainer = view.findViewById(R.id.log_container);
        scrollView = view.findViewById(R.id.scroll_view);
        horizontalScrollView = view.findViewById(R.id.horizontal_scroll_view);
        logTextView = view.findViewById(R.id.log_text);
        resizeIcon = view.findViewById(R.id.resize_icon);
        closeIcon = view.findViewById(R.id.close_icon);
        
        // 设置标题文字
        if (titleTextView != null) {
            String displayTitle = (titleText != null && !titleText.isEmpty()) ? titleText : getAppName();
            titleTextView.setText(displayTitle);
            titleTextView.setTextColor(titleTextColor);
            titleTextView.setTextSize(titleTextSize);
        }
        
        // 设置横向滚动视图的布局参数
        FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        // The horizontal scroller fills the container on both axes.
        horizontalScrollView.setLayoutParams(childParams);
        
        // 让横向滚动的内容填满视口
        horizontalScrollView.setFillViewport(true);
        
        // 设置文字颜色和大小
        logTextView.setTextColor(textColor);
        logTextView.setTextSize(textSize);
        // 设置行高（行距倍数为 lineHeight - 1.0）
        logTextView.setLineSpacing(0.0f, lineHeight - 1.0f);
        
        // 设置不换行
        logTextView.setHorizontallyScrolling(true);
        
        logContainer.setBackgroundColor(backgroundColor);
        Log.d(TAG, "创建窗口时设置背景色: 0x" + Integer.toHexString(backgroundColor) + ", Alpha=" + ((backgroundColor >>> 24) & 0xFF));
        
        // 设置标题栏背景色
        updateTitleBarColor();
        
        // 设置按钮颜色
        setButtonColorsInternal(closeButtonColor, resizeButtonColor);
        
        // 创建窗口参数
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY needs Android 8.0 or later and the draw-over-other-apps
        // permission, or addView fails in runShowInternal.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves keyboard focus with the app underneath, NOT_TOUCH_MODAL passes
        // touches outside the window to the windows behind it, and the LAYOUT flags allow
        // placement over the status bar and beyond the screen edges.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                           WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                           WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                           WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        
        // 如果窗口不可点击，设置 FLAG_NOT_TOUCHABLE，使点击穿透
        if (!windowClickable) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        if (windowWidth <= 0) {
            windowWidth = 600;
        }
        if (windowHeight <= 0) {
            windowHeight = 400;
        }
        layoutParams.width = windowWidth;
        layoutParams.height = windowHeight;
        // Top-start gravity makes x and y offsets from the top-left corner of the screen.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        
        // 设置窗口位置
        // 如果 x 或 y 小于 0，使用状态栏高度作为起点
        if (x < 0 || y < 0) {
            int statusBarHeight = getStatusBarHeight();
            if (x < 0) {
                x = statusBarHeight;
            }
            if (y < 0) {
                y = statusBarHeight;
            }
        }
        
        layoutParams.x = x;
        layoutParams.y = y;
        
        // 保存视图引用
        logWindowView = view;
        Log.d(TAG, "createLogWindow 完成，logWindowView 已设置，宽高: " + windowWidth + "x" + windowHeight);
        
        // 拖动功能普通窗口模式
        titleBar.setOnTouchListener((v, event) -> handleTitleBarTouch(v, event));
        
        // 关闭按钮点击事件
        // 确保按钮可点击
        closeIcon.setClickable(true);
        // hide() is posted and keeps the log list, so the next show() shows the same lines in a
        // newly inflated view.
        closeIcon.setOnClickListener(v -> hide());
        
        // 拉伸按钮拖动功能
        resizeIcon.setOnTouchListener((v, event) -> handleResizeTouch(v, event));
        
        // 初始更新日志
        updateLogDisplay(false);
    }
    
    /**
     * 标题栏拖动：移动超过 5 像素后开始拖动，位置限制在屏幕范围内
     */
    private boolean handleTitleBarTouch(View view, MotionEvent event) {
        // Returning true for ACTION_DOWN is what makes the view receive the following move and up
        // events of the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = (int) event.getRawX();
                mTouchStartY = (int) event.getRawY();
                mLastX = mTouchStartX;
                mLastY = mTouchStartY;
                isDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                int deltaX = rawX - mLastX;
                int deltaY = rawY - mLastY;
                // Dragging starts once the pointer is more than 5 pixels from the down point;
                // earlier steps only update mLastX and mLastY, so they do not move the window.
                if (!isDragging && (Math.abs(rawX - mTouchStartX) > 5 || Math.abs(rawY - mTouchStartY) > 5)) {
                    isDragging = true;
                }
                if (isDragging) {
                    int newX = x + deltaX;
                    int newY = y + deltaY;
                    Point screenSize = new Point();
                    windowManager.getDefaultDisplay().getRealSize(screenSize);
                    // Worked example: on a 1080x2400 screen with a 600x400 window and a 126-pixel
                    // navigation bar, maxX is 480, and maxY is 1874 when the bottom is blocked or
                    // 2000 when it is allowed.
                    int maxX = screenSize.x - windowWidth;
                    int minY = allowMoveToTop ? 0 : getStatusBarHeight();
                    int maxY = screenSize.y - (allowMoveToBottom ? 0 : getNavigationBarHeight()) - windowHeight;
                    // When the window is wider than the screen maxX is negative, and Math.max pins
                    // x to 0.
                    newX = Math.max(0, Math.min(newX, maxX));
                    newY = Math.max(minY, Math.min(newY, maxY));
                    // The fields are updated as well, so getX, getY and a later re-created window
                    // use the dragged position.
                    x = newX;
                    y = newY;
                    layoutParams.x = newX;
                    layoutParams.y = newY;
                    // Touch events arrive on the main thread, so the layout is updated directly
                    // without posting.
                    windowManager.updateViewLayout(logWindowView, layoutParams);
                }
                mLastX = rawX;
                mLastY = rawY;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the flag means the next gesture must pass the threshold again before
                // the window moves.
                isDragging = false;
                return true;
            default:
                return false;
        }
    }
    
    /**
     * 拉伸按钮拖动：改变窗口大小（最小 200x150，最大为屏幕大小），并保持窗口在可移动范围内
     */
    private boolean handleResizeTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resizeStartX = (int) event.getRawX();
                resizeStartY = (int) event.getRawY();
                resizeStartWidth = windowWidth;
                resizeStartHeight = windowHeight;
                isResizing = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                // Absolute offsets from the down point, so the size follows the finger without
                // adding up rounding from many steps.
                int deltaX = rawX - resizeStartX;
                int deltaY = rawY - resizeStartY;
                if (!isResizing && (Math.abs(deltaX) > 5 || Math.abs(deltaY) > 5)) {
                    isResizing = true;
                }
                if (isResizing) {
                    int newWidth = resizeStartWidth + deltaX;
                    int newHeight = resizeStartHeight + deltaY;
                    Point screenSize = new Point();
                    windowManager.getDefaultDisplay().getRealSize(screenSize);
                    // Worked example: starting from 600x400, a drag of +150, -300 gives 750x100,
                    // and the height is raised to the 150 minimum.
                    newWidth = Math.max(200, Math.min(newWidth, screenSize.x));
                    newHeight = Math.max(150, Math.min(newHeight, screenSize.y));
                    windowWidth = newWidth;
                    windowHeight = newHeight;
                    layoutParams.width = newWidth;
                    layoutParams.height = newHeight;
                    int maxX = screenSize.x - newWidth;
                    int minY = allowMoveToTop ? 0 : getStatusBarHeight();
                    // Uses windowHeight, which was just set to the new height, so the limit
                    // accounts for the grown window.
                    int maxY = screenSize.y - (allowMoveToBottom ? 0 : getNavigationBarHeight()) - windowHeight;
                    if (x < 0) {
                        x = 0;
                    }
                    if (y < minY) {
                        y = minY;
                    }
                    // The upper limits are applied after the lower ones, so they win when a large
                    // window makes the two conflict.
                    if (x > maxX) {
                        x = maxX;
                    }
                    if (y > maxY) {
                        y = maxY;
                    }
                    layoutParams.x = x;
                    layoutParams.y = y;
                    // Size and position go to the window in one update, so it does not briefly
                    // overflow the screen.
                    windowManager.updateViewLayout(logWindowView, layoutParams);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isResizing = false;
                return true;
            default:
                return false;
        }
    }
    
    /**
     * 销毁日志窗口管理器
     */
    public void destroy() {
        if (handler != null) {
            // Drops pending posted work such as shows and log refreshes so none of it runs against
            // the torn-down state.
            handler.removeCallbacksAndMessages(null);
        }
        // Runs on the calling thread here, unlike the posted call that hide() makes.
        myHide();
        synchronized (logMessages) {
            logMessages.clear();
        }
        logWindowView = null;
        logTextView = null;
        scrollView = null;
        horizontalScrollView = null;
        titleBar = null;
        titleTextView = null;
        resizeIcon = null;
        closeIcon = null;
        layoutParams = null;
        isDragging = false;
        isResizing = false;
        // The next getInstance call builds a new manager with the default settings.
        instance = null;
    }
}
