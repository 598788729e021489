/*
 * Binds one Rhino callable to its scope so the pair can run either as a ContextAction inside a
 * given Context or as a registered function, with both paths handing off to
 * ForegroundServiceBridge.
 */
package top.ralravex.script.js;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.Scriptable;

import top.ralravex.script.service.RalravexScriptServerService;

public final class ContextActionRunner implements ContextAction, RalravexScriptServerService.RegisterFunc {
  public final Callable callable;
  public final Scriptable scope;

  @Override
  public Object run(Context context) {
    return ForegroundServiceBridge.callInContext(callable, scope, context);
  }

  /**
   * No Context is passed on this path; the bridge gets only the callable and the scope.
   */
  @Override
  public void run() {
    ForegroundServiceBridge.runCallable(callable, scope);
  }

  public ContextActionRunner(Callable callable, Scriptable scope) {
    this.callable = callable;
    this.scope = scope;
  }
}
