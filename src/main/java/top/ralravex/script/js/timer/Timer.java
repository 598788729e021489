/*
 * Installs browser-style timer globals into a Rhino scope. setTimeout and setInterval validate
 * their arguments and register the callback with an EventLoopManager, and the clear functions
 * delete an id from that manager's timers. The functions are defined before the manager field is
 * set, which works because each one reads the manager through getEventLoopManager only when it is
 * called.
 */
package top.ralravex.script.js.timer;

import org.mozilla.javascript.Context;

import java.util.Arrays;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import eventloop.EventLoopManager;

public class Timer {

    /**
     * Set once in the constructor; every installed function looks it up at call time.
     */
    private EventLoopManager eventLoopManager = null;

    protected Scriptable scope;

    public Timer(android.content.Context context, Context ctx, Scriptable scope, EventLoopManager manager) {
        setTimeout(scope);
        setInterval(scope);
        this.eventLoopManager = manager;
        this.scope = scope;
    }

    public static EventLoopManager getEventLoopManager(Timer t) {
        return t.eventLoopManager;
    }

    public void setInterval(Scriptable scope) {
        ScriptableObject.putProperty(scope, "setInterval", new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // The first argument must be callable and the second a number; a string delay such
                // as '100' is rejected rather than converted.
                if (args.length < 2 ||
                        !(args[0] instanceof Callable) ||
                        !(args[1] instanceof Number)) {
                    throw Context.reportRuntimeError("Invalid arguments for setInterval");
                }
                Callable func = (Callable) args[0];
                // Delays below 4 ms are raised to 4 and fractions are truncated, so 0 becomes 4
                // and 10.9 becomes 10.
                int delay = Math.max(4, ((Number) args[1]).intValue());
                // Arguments from index 2 onward are passed to the callback on every run; the array
                // is empty when only two arguments were given.
                Object[] funcArgs = Arrays.copyOfRange(args, 2, args.length);
                // true marks a repeating timer; the returned value is the id the script later
                // hands to clearInterval.
                return getEventLoopManager(Timer.this).addTimer(func, scope, delay, true, funcArgs);
            }
        });
        ScriptableObject.putProperty(scope, "clearInterval", new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
                if (args.length < 1 || !(args[0] instanceof Number)) {
                    throw Context.reportRuntimeError("Invalid arguments for clearInterval");
                }
                int timerId = ((Number) args[0]).intValue();
                // clearInterval and clearTimeout remove from the same timers store, so either one
                // can cancel an id from either setter.
                getEventLoopManager(Timer.this).timers.remove(Integer.valueOf(timerId));
                return Context.getUndefinedValue();
            }
        });
    }

    public void setTimeout(Scriptable scope) {
        ScriptableObject.putProperty(scope, "setTimeout", new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                if (args.length < 2 ||
                        !(args[0] instanceof Callable) ||
                        !(args[1] instanceof Number)) {
                    throw Context.reportRuntimeError("Invalid arguments for setTimeout");
                }
                Callable func = (Callable) args[0];
                int delay = Math.max(4, ((Number) args[1]).intValue());
                Object[] funcArgs = Arrays.copyOfRange(args, 2, args.length);
                // false requests a single run.
                return getEventLoopManager(Timer.this).addTimer(func, scope, delay, false, funcArgs);
            }
        });
        ScriptableObject.putProperty(scope, "clearTimeout", new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
                if (args.length < 1 || !(args[0] instanceof Number)) {
                    throw Context.reportRuntimeError("Invalid arguments for clearTimeout");
                }
                int timerId = ((Number) args[0]).intValue();
                getEventLoopManager(Timer.this).timers.remove(Integer.valueOf(timerId));
                return Context.getUndefinedValue();
            }
        });
    }

}
