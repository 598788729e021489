/*
 * Rhino Callable that forwards each call, with its context, scope, this object and arguments, to
 * one of three static handlers picked by a fixed selector.
 */
package top.ralravex.script.js;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public final class DispatchCallable implements Callable {
    public final int selector;

    public DispatchCallable(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // Selector 0 goes to RalravexScriptJson and 1 to Storage.reviveArray. Any other selector
        // falls through to Storage.reviveObject.
        switch (selector) {
            case 0:
                return RalravexScriptJson.secondArgOrNull(cx, scope, thisObj, args);
            case 1:
                return Storage.reviveArray(cx, scope, thisObj, args);
            default:
                return Storage.reviveObject(cx, scope, thisObj, args);
        }
    }
}
