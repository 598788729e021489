/*
 * Lets one Callable class stand in for three static script functions, chosen by kind when it is
 * built: 0 goes to RalravexScriptJson.reviveValue, 1 goes to Storage.jsGetArrayArg, and any other
 * value goes to Storage.jsGetObjectArg.
 */
package top.ralravex.script.js;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public final class SwitchCallable implements Callable {


    public final int kind;

    public SwitchCallable(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object call(Context context, Scriptable scope, Scriptable thisObj, Object[] args) {
        // All four call arguments are forwarded unchanged.
        switch (this.kind) {
            case 0:
                return RalravexScriptJson.reviveValue(context, scope, thisObj, args);
            case 1:
                return Storage.jsGetArrayArg(context, scope, thisObj, args);
            default:
                return Storage.jsGetObjectArg(context, scope, thisObj, args);
        }
    }
}
