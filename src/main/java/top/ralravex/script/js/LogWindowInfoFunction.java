/*
 * Provides a script-callable function that ignores its arguments and returns a new plain JS
 * object. The object is a snapshot of the log window's size, colors, text settings, flags, title
 * and position, read from LogWindowManager at call time. Each color value is passed through
 * ConsoleIndexFunction before it is stored.
 */
package top.ralravex.script.js;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;

class LogWindowInfoFunction extends BaseFunction {
    final LogWindowManager logWindowManager;

    public LogWindowInfoFunction(LogWindowManager logWindowManager) {
        super();
        this.logWindowManager = logWindowManager;
    }

    // Treats the int as an unsigned 32-bit value (e.g. an ARGB color)
    public static Double unsignedToDouble(Integer i) {
        return (double) (i.intValue() & 0xffffffffL);
    }

    @Override
    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        IdScriptableObject infoObj = new NativeObject();
        // A new converter is built per call and applied to each color getter below.
        ConsoleIndexFunction consoleIndexFunction = new ConsoleIndexFunction();
        infoObj.put("width", infoObj, this.logWindowManager.getWidth());
        infoObj.put("height", infoObj, this.logWindowManager.getHeight());
        infoObj.put("backgroundColor", infoObj, consoleIndexFunction.apply(this.logWindowManager.getBackgroundColor()));
        infoObj.put("textColor", infoObj, consoleIndexFunction.apply(this.logWindowManager.getTextColor()));
        infoObj.put("textSize", infoObj, this.logWindowManager.getTextSize());
        infoObj.put("lineHeight", infoObj, this.logWindowManager.getLineHeight());
        infoObj.put("closeButtonColor", infoObj, consoleIndexFunction.apply(this.logWindowManager.getCloseButtonColor()));
        infoObj.put("resizeButtonColor", infoObj, consoleIndexFunction.apply(this.logWindowManager.getResizeButtonColor()));
        infoObj.put("allowMoveToTop", infoObj, this.logWindowManager.isAllowMoveToTop());
        infoObj.put("allowMoveToBottom", infoObj, this.logWindowManager.isAllowMoveToBottom());
        infoObj.put("clickable", infoObj, this.logWindowManager.isClickable());
        String titleText = this.logWindowManager.getTitleText();
        // A missing title is reported as an empty string, never as null.
        infoObj.put("titleText", infoObj, titleText == null ? "" : titleText);
        infoObj.put("titleTextColor", infoObj, consoleIndexFunction.apply(this.logWindowManager.getTitleTextColor()));
        infoObj.put("titleTextSize", infoObj, this.logWindowManager.getTitleTextSize());
        int titleBarColor = this.logWindowManager.getTitleBarColor();
        // A value of -1 is stored as -1.0 without conversion. Any other value must convert to a
        // Double, or the cast throws ClassCastException.
        infoObj.put("titleBarColor", infoObj, titleBarColor == -1 ? -1.0 : ((Double) consoleIndexFunction.apply(titleBarColor)).doubleValue());
        infoObj.put("x", infoObj, this.logWindowManager.getX());
        infoObj.put("y", infoObj, this.logWindowManager.getY());
        return infoObj;
    }
}
