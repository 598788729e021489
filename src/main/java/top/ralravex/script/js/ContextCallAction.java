/*
 * Pairs a script callable with the scope it should run in, so one object can be handed to Rhino as
 * a ContextAction or run as a RegisterFunc. Both paths delegate to ForegroundServiceBridge, and
 * only the Rhino path passes a Context along.
 */
package top.ralravex.script.js;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.Scriptable;

import top.ralravex.script.service.RalravexScriptServerService;

public final class ContextCallAction implements ContextAction,RalravexScriptServerService.RegisterFunc {
    public final Callable callable;
    public final Scriptable scope;

    @Override
    public Object run(Context context) {
        return ForegroundServiceBridge.invokeCallable(callable, scope, context);
    }
    
    @Override
    public void run(){
        ForegroundServiceBridge.runInGlobalContext(callable, scope);
    }

    public ContextCallAction(Callable callable, Scriptable scope) {
        this.callable = callable;
        this.scope = scope;
    }
}
