/*
 * Extends an existing JavaScript console object in a Rhino global scope with functions that drive
 * a floating log window through a LogWindowManager. addLogWindowMethodsToConsole fetches console
 * once, then installs one BaseFunction per property, each closing over the same manager, so every
 * script call is forwarded to that single shared instance. Script arguments go through Rhino's
 * ToNumber or ToBoolean conversions and are narrowed to Java int, float or a packed 32-bit ARGB
 * int before they reach the manager. Calls with too few arguments change nothing and return
 * undefined. setWindowStyle and getWindowStyle move the same set of keys in and out as one object,
 * so the output of one can be passed back to the other.
 */
package top.ralravex.script.js;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * ConsoleExtend 类
 *
 * 将 LogWindowManager 的所有功能集成到 console 对象中
 */
public class ConsoleExtend {
    /**
     * The caller must already have created console in globalScope before calling this; otherwise
     * nothing is installed. The functions are added as properties of that console object itself,
     * so any script sharing the object sees them.
     */
    public static void addLogWindowMethodsToConsole(android.content.Context context, Scriptable globalScope, LogWindowManager logWindowManager) {
        Object consoleObj = globalScope.get("console", globalScope);
        // The instanceof test also rejects Rhino's NOT_FOUND marker, which is what get returns
        // when the scope has no console, so a missing console needs no separate check.
        if (!(consoleObj instanceof Scriptable)) {
            return;
        }

        // None of the installed functions read thisObj or scope, so they keep working when
        // detached, for example const s = console.show; s().
        Scriptable console = (Scriptable) consoleObj;
        
        // ==================== 显示/隐藏 ====================
        // console.show() - 显示日志窗口
        console.put("show", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // Takes no arguments and returns undefined, so the result cannot be used to tell
                // whether the window was shown.
                logWindowManager.show();
                return Undefined.instance;
            }
        });
        
        // console.hide() - 隐藏日志窗口
        console.put("hide", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                logWindowManager.hide();
                return Undefined.instance;
            }
        });
        
        // ==================== 窗口尺寸和位置 ====================
        // console.setWindowSize(width, height) - 设置窗口大小
        console.put("setWindowSize", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // Both values are required; with a single argument nothing changes. Each goes
                // through JS ToNumber, so the string "300" works, while undefined or non-numeric
                // text becomes NaN, which the Java int cast turns into 0. Fractions are truncated
                // toward zero: 320.9 becomes 320 and -5.5 becomes -5.
                if (args.length >= 2) {
                    double width = Context.toNumber(args[0]);
                    double height = Context.toNumber(args[1]);
                    logWindowManager.setSize((int) width, (int) height);
                }
                return Undefined.instance;
            }
        });
        
        // console.setWindowPosition(x, y) - 设置窗口位置
        console.put("setWindowPosition", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // Same conversion as setWindowSize: x and y must both be given, and the doubles
                // are cast to int, so 10.7 and -3.2 reach the manager as 10 and -3.
                if (args.length >= 2) {
                    double x = Context.toNumber(args[0]);
                    double y = Context.toNumber(args[1]);
                    logWindowManager.setPosition((int) x, (int) y);
                }
                return Undefined.instance;
            }
        });
        
        // ==================== 窗口样式 ====================
        // console.setBackgroundColor(color) - 设置背景颜色（ARGB 格式）
        console.put("setBackgroundColor", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                if (args.length >= 1) {
                    // 将 double 转换为 long，再转换为 int（处理高位 alpha 通道）
                    double colorDouble = Context.toNumber(args[0]);
                    // Casting through long first keeps values above Integer.MAX_VALUE. For
                    // example, 0xFF000000 arrives as 4278190080.0, becomes the long 4278190080,
                    // and the int cast keeps the low 32 bits, giving -16777216 with the same bit
                    // pattern. A direct (int) cast of the double would clamp it to 2147483647.
                    // Negative inputs keep their bits too: -1 stays -1 (all bits set), and NaN
                    // becomes 0.
                    int color = (int) ((long) colorDouble & 0xFFFFFFFFL);
                    logWindowManager.setBackgroundColor(color);
                }
                return Undefined.instance;
            }
        });
        
        // console.setTextColor(color) - 设置文字颜色（ARGB 格式）
        console.put("setTextColor", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                if (args.length >= 1) {
                    // 将 double 转换为 long，再转换为 int（处理高位 alpha 通道）
                    double colorDouble = Context.toNumber(args[0]);
                    // Identical 32-bit packing to setBackgroundColor; only the target setter
                    // differs.
                    int color = (int) ((long) colorDouble & 0xFFFFFFFFL);
                    logWindowManager.setTextColor(color);
                }
                return Undefined.instance;
            }
        });
        
        // console.setTextSize(size) - 设置文字大小
        console.put("setTextSize", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                if (args.length >= 1) {
                    double size = Context.toNumber(args[0]);
                    // The size is truncated to an int before the manager sees it, so 14.5 becomes
                    // 14 and NaN becomes 0.
                    logWindowManager.setTextSize((int) size);
                }
                return Undefined.instance;
            }
        });
        
        // console.setLineHeight(height) - 设置行高
        console.put("setLineHeight", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                if (args.length >= 1) {
                    double height = Context.toNumber(args[0]);
                    // Unlike text size, line height keeps its fraction and is only narrowed from
                    // double to float, so 1.5 stays 1.5.
                    logWindowManager.setLineHeight((float) height);
                }
                return Undefined.instance;
            }
        });
        
        // console.setButtonColors(closeButtonColor, resizeButtonColor) - 设置按钮颜色（ARGB 格式）
        console.put("setButtonColors", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // Both colors are required together, so a single argument changes neither button.
                // setWindowStyle accepts just one of the two and fills in the other from the
                // current value.
                if (args.length >= 2) {
                    // 将 double 转换为 long，再转换为 int（处理高位 alpha 通道）
                    double closeColorDouble = Context.toNumber(args[0]);
                    double resizeColorDouble = Context.toNumber(args[1]);
                    int closeButtonColor = (int) ((long) closeColorDouble & 0xFFFFFFFFL);
                    int resizeButtonColor = (int) ((long) resizeColorDouble & 0xFFFFFFFFL);
                    logWindowManager.setButtonColors(closeButtonColor, resizeButtonColor);
                }
                return Undefined.instance;
            }
        });
        
        // ==================== 标题样式 ====================
        // console.setTitleTextColor(color) - 设置标题文字颜色（ARGB 格式）
        console.put("setTitleTextColor", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                if (args.length >= 1) {
                    // 将 double 转换为 long，再转换为 int（处理高位 alpha 通道）
                    double colorDouble = Context.toNumber(args[0]);
                    // Same packing as setBackgroundColor, so unsigned values such as 0xFFFFFFFF
                    // are accepted.
                    int color = (int) ((long) colorDouble & 0xFFFFFFFFL);
                    logWindowManager.setTitleTextColor(color);
                }
                return Undefined.instance;
            }
        });
        
        // console.setTitleTextSize(size) - 设置标题文字大小
        console.put("setTitleTextSize", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                if (args.length >= 1) {
                    double size = Context.toNumber(args[0]);
                    // Truncated to int like setTextSize, so 18.9 becomes 18.
                    logWindowManager.setTitleTextSize((int) size);
                }
                return Undefined.instance;
            }
        });
        
        // console.setTitleText(text) - 设置标题文字
        console.put("setTitleText", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                if (args.length >= 1) {
                    // JS null arrives as Java null and is passed on as null. Any other value is
                    // turned into text with Java toString, not JS string conversion. On this path
                    // an empty string is kept as it is, while setWindowStyle maps an empty
                    // titleText to null.
                    String text = args[0] != null ? args[0].toString() : null;
                    logWindowManager.setTitleText(text);
                }
                return Undefined.instance;
            }
        });
        
        // console.setTitleBarColor(color) - 设置标题栏背景颜色（ARGB 格式）
        console.put("setTitleBarColor", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                if (args.length >= 1) {
                    // 将 double 转换为 long，再转换为 int（处理高位 alpha 通道）
                    double colorDouble = Context.toNumber(args[0]);
                    // Packed like the other colors. Both -1 and 4294967295 produce the int -1,
                    // which getWindowStyle reports back as -1.
                    int color = (int) ((long) colorDouble & 0xFFFFFFFFL);
                    logWindowManager.setTitleBarColor(color);
                }
                return Undefined.instance;
            }
        });
        
        // ==================== 窗口行为 ====================
        // console.setAllowMoveToTop(allow) - 设置是否允许移动到顶部
        console.put("setAllowMoveToTop", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                if (args.length >= 1) {
                    // Uses JS truthiness: 0, NaN, the empty string, null and undefined give false.
                    // Any object, even an empty one, and the string "false" give true.
                    boolean allow = Context.toBoolean(args[0]);
                    logWindowManager.setAllowMoveToTop(allow);
                }
                return Undefined.instance;
            }
        });
        
        // console.setAllowMoveToBottom(allow) - 设置是否允许移动到底部
        console.put("setAllowMoveToBottom", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                if (args.length >= 1) {
                    // Same truthiness conversion as setAllowMoveToTop.
                    boolean allow = Context.toBoolean(args[0]);
                    logWindowManager.setAllowMoveToBottom(allow);
                }
                return Undefined.instance;
            }
        });
        
        // console.setClickable(clickable) - 设置窗口是否可点击
        console.put("setClickable", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                if (args.length >= 1) {
                    // Same truthiness conversion; a call with no argument leaves the setting
                    // unchanged instead of treating the missing value as false.
                    boolean clickable = Context.toBoolean(args[0]);
                    logWindowManager.setClickable(clickable);
                }
                return Undefined.instance;
            }
        });
        
        // console.isClickable() - 获取窗口是否可点击
        console.put("isClickable", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // Returns the Java boolean, which Rhino presents to script as a JS boolean, so the
                // result can be used directly in a condition.
                return logWindowManager.isClickable();
            }
        });
        
        // ==================== 日志管理 ====================
        // console.clearLogs() - 清空所有日志
        console.put("clearLogs", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                logWindowManager.clearLogs();
                return Undefined.instance;
            }
        });
        
        // console.setMaxLogLines(maxLines) - 设置最大日志行数
        console.put("setMaxLogLines", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                if (args.length >= 1) {
                    double maxLines = Context.toNumber(args[0]);
                    // The limit is truncated like other numeric arguments, and no bounds are
                    // applied here, so 0, negative numbers and NaN (sent as 0) reach the manager
                    // unchanged.
                    logWindowManager.setMaxLogLines((int) maxLines);
                }
                return Undefined.instance;
            }
        });
        
        // console.getMaxLogLines() - 获取最大日志行数
        console.put("getMaxLogLines", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // Returned as a Java int, which script sees as a number.
                return logWindowManager.getMaxLogLines();
            }
        });
        
        // console.setAutoScroll(autoScroll) - 设置是否自动滚动到底部
        console.put("setAutoScroll", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                if (args.length >= 1) {
                    boolean autoScroll = Context.toBoolean(args[0]);
                    // Truthiness again: setAutoScroll(0) turns scrolling off, and
                    // setAutoScroll("no") turns it on.
                    logWindowManager.setAutoScroll(autoScroll);
                }
                return Undefined.instance;
            }
        });
        
        // ==================== JSON 配置方法 ====================
        // console.setWindowStyle(styleObj) - 设置窗口样式（JSON 对象）
        console.put("setWindowStyle", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // Applies only the keys present on the object, in a fixed order: size, position,
                // colors, text, buttons, behavior, then title. A missing key (NOT_FOUND) or a key
                // set to null is skipped and leaves that setting unchanged, so {textSize: 16}
                // changes only the text size. An argument that is not an object, such as a number
                // or string, is ignored entirely.
                if (args.length >= 1) {
                    Object styleObj = args[0];
                    if (styleObj instanceof Scriptable) {
                        Scriptable style = (Scriptable) styleObj;
                        
                        // 窗口尺寸
                        Object width = style.get("width", style);
                        Object height = style.get("height", style);
                        // Width and height are applied only as a pair, matching setSize's
                        // two-argument form, so {width: 400} alone leaves the size unchanged.
                        if (width != null && width != Scriptable.NOT_FOUND && 
                            height != null && height != Scriptable.NOT_FOUND) {
                            double w = Context.toNumber(width);
                            double h = Context.toNumber(height);
                            logWindowManager.setSize((int) w, (int) h);
                        }
                        
                        // 窗口位置
                        Object x = style.get("x", style);
                        Object y = style.get("y", style);
                        // Likewise, x and y must both be present. A lone x is dropped rather than
                        // combined with the current y.
                        if (x != null && x != Scriptable.NOT_FOUND && 
                            y != null && y != Scriptable.NOT_FOUND) {
                            double posX = Context.toNumber(x);
                            double posY = Context.toNumber(y);
                            logWindowManager.setPosition((int) posX, (int) posY);
                        }
                        
                        // 背景颜色
                        Object bgColor = style.get("backgroundColor", style);
                        if (bgColor != null && bgColor != Scriptable.NOT_FOUND) {
                            double colorDouble = Context.toNumber(bgColor);
                            // Same 32-bit packing as console.setBackgroundColor, so the unsigned
                            // numbers returned by getWindowStyle round-trip: 4278190080 goes back
                            // to -16777216.
                            int color = (int) ((long) colorDouble & 0xFFFFFFFFL);
                            logWindowManager.setBackgroundColor(color);
                        }
                        
                        // 文字颜色
                        Object textColor = style.get("textColor", style);
                        if (textColor != null && textColor != Scriptable.NOT_FOUND) {
                            double colorDouble = Context.toNumber(textColor);
                            int color = (int) ((long) colorDouble & 0xFFFFFFFFL);
                            // Same packing as backgroundColor.
                            logWindowManager.setTextColor(color);
                        }
                        
                        // 文字大小
                        Object textSize = style.get("textSize", style);
                        if (textSize != null && textSize != Scriptable.NOT_FOUND) {
                            double size = Context.toNumber(textSize);
                            // Truncated to int; a string such as "16" is converted by ToNumber
                            // first.
                            logWindowManager.setTextSize((int) size);
                        }
                        
                        // 行高
                        Object lineHeight = style.get("lineHeight", style);
                        if (lineHeight != null && lineHeight != Scriptable.NOT_FOUND) {
                            double height1 = Context.toNumber(lineHeight);
                            // Kept as a float, matching console.setLineHeight.
                            logWindowManager.setLineHeight((float) height1);
                        }
                        
                        // 按钮颜色
                        Object closeButtonColor = style.get("closeButtonColor", style);
                        Object resizeButtonColor = style.get("resizeButtonColor", style);
                        // Unlike console.setButtonColors, either key alone is enough. The absent
                        // color is read back from the manager, so both values are passed on each
                        // call. For example, {closeButtonColor: 0xFFFF0000} changes the close
                        // button and resends the current resize color unchanged.
                        if ((closeButtonColor != null && closeButtonColor != Scriptable.NOT_FOUND) ||
                            (resizeButtonColor != null && resizeButtonColor != Scriptable.NOT_FOUND)) {
                            int closeColor = (closeButtonColor != null && closeButtonColor != Scriptable.NOT_FOUND) 
                                ? (int) ((long) Context.toNumber(closeButtonColor) & 0xFFFFFFFFL) 
                                : logWindowManager.getCloseButtonColor();
                            int resizeColor = (resizeButtonColor != null && resizeButtonColor != Scriptable.NOT_FOUND) 
                                ? (int) ((long) Context.toNumber(resizeButtonColor) & 0xFFFFFFFFL) 
                                : logWindowManager.getResizeButtonColor();
                            logWindowManager.setButtonColors(closeColor, resizeColor);
                        }
                        
                        // 窗口行为
                        Object allowMoveToTop = style.get("allowMoveToTop", style);
                        if (allowMoveToTop != null && allowMoveToTop != Scriptable.NOT_FOUND) {
                            // Behavior flags use JS truthiness, so a key holding 0 or "" disables
                            // the option, while a key set to null is skipped and leaves the option
                            // unchanged.
                            logWindowManager.setAllowMoveToTop(Context.toBoolean(allowMoveToTop));
                        }
                        
                        Object allowMoveToBottom = style.get("allowMoveToBottom", style);
                        if (allowMoveToBottom != null && allowMoveToBottom != Scriptable.NOT_FOUND) {
                            logWindowManager.setAllowMoveToBottom(Context.toBoolean(allowMoveToBottom));
                        }
                        
                        Object clickable = style.get("clickable", style);
                        if (clickable != null && clickable != Scriptable.NOT_FOUND) {
                            logWindowManager.setClickable(Context.toBoolean(clickable));
                        }
                        
                        // 标题样式
                        Object titleTextColor = style.get("titleTextColor", style);
                        if (titleTextColor != null && titleTextColor != Scriptable.NOT_FOUND) {
                            double colorDouble = Context.toNumber(titleTextColor);
                            int color = (int) ((long) colorDouble & 0xFFFFFFFFL);
                            // Title colors use the same unsigned-to-int packing as the window
                            // colors.
                            logWindowManager.setTitleTextColor(color);
                        }
                        
                        Object titleTextSize = style.get("titleTextSize", style);
                        if (titleTextSize != null && titleTextSize != Scriptable.NOT_FOUND) {
                            double size = Context.toNumber(titleTextSize);
                            // Truncated to int like the other sizes.
                            logWindowManager.setTitleTextSize((int) size);
                        }
                        
                        Object titleBarColor = style.get("titleBarColor", style);
                        if (titleBarColor != null && titleBarColor != Scriptable.NOT_FOUND) {
                            double colorDouble = Context.toNumber(titleBarColor);
                            int color = (int) ((long) colorDouble & 0xFFFFFFFFL);
                            // -1 and 4294967295 both pack to the int -1 here, which keeps
                            // getWindowStyle's special -1 output stable across a round trip.
                            logWindowManager.setTitleBarColor(color);
                        }
                        
                        Object titleText = style.get("titleText", style);
                        if (titleText != null && titleText != Scriptable.NOT_FOUND) {
                            String text = titleText.toString();
                            // An empty titleText is sent as null. getWindowStyle reports a null
                            // title as "", so passing its result back here restores null instead
                            // of setting an empty title.
                            logWindowManager.setTitleText(text.isEmpty() ? null : text);
                        }
                    }
                }
                // Returns undefined whether or not any key was applied, so script cannot tell
                // which keys took effect.
                return Undefined.instance;
            }
        });
        
        // console.getWindowStyle() - 获取窗口样式（JSON 对象）
        console.put("getWindowStyle", console, new BaseFunction() {
            @Override
            public Object call(Context ctx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // Builds a new plain object in the caller's scope on each call. Changing it in
                // script has no effect on the window until it is passed to setWindowStyle.
                Scriptable style = ctx.newObject(scope);
                
                // 窗口尺寸
                style.put("width", style, logWindowManager.getWidth());
                style.put("height", style, logWindowManager.getHeight());
                
                // 将颜色值从有符号 int 转换为无符号 double
                java.util.function.Function<Integer, Double> toUnsignedDouble = 
                    color -> (double)(color & 0xFFFFFFFFL);
                
                style.put("backgroundColor", style, toUnsignedDouble.apply(logWindowManager.getBackgroundColor()));
                style.put("textColor", style, toUnsignedDouble.apply(logWindowManager.getTextColor()));
                // Text size and line height are passed through without the unsigned conversion
                // used for colors.
                style.put("textSize", style, logWindowManager.getTextSize());
                style.put("lineHeight", style, logWindowManager.getLineHeight());
                style.put("closeButtonColor", style, toUnsignedDouble.apply(logWindowManager.getCloseButtonColor()));
                style.put("resizeButtonColor", style, toUnsignedDouble.apply(logWindowManager.getResizeButtonColor()));
                style.put("allowMoveToTop", style, logWindowManager.isAllowMoveToTop());
                style.put("allowMoveToBottom", style, logWindowManager.isAllowMoveToBottom());
                style.put("clickable", style, logWindowManager.isClickable());
                String titleText = logWindowManager.getTitleText();
                // A null title is reported as the empty string; setWindowStyle turns the empty
                // string back into null.
                style.put("titleText", style, titleText != null ? titleText : "");
                style.put("titleTextColor", style, toUnsignedDouble.apply(logWindowManager.getTitleTextColor()));
                style.put("titleTextSize", style, logWindowManager.getTitleTextSize());
                int titleBarColor = logWindowManager.getTitleBarColor();
                // -1 is reported as -1 rather than its unsigned form 4294967295. Both numbers pack
                // back to the int -1 in the setters, so round trips are unaffected.
                style.put("titleBarColor", style, titleBarColor == -1 ? -1.0 : toUnsignedDouble.apply(titleBarColor));
                // 窗口位置
                style.put("x", style, logWindowManager.getX());
                style.put("y", style, logWindowManager.getY());

                // The object carries all the keys setWindowStyle reads. So style =
                // console.getWindowStyle(); style.textSize = 18; console.setWindowStyle(style)
                // changes one setting and resends the rest unchanged.
                return style;
            }
        });
    }
}
