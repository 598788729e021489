/*
 * Lets scripts create and control Java threads that run script code. create wraps a script value
 * in an ActionRunner and builds an unstarted Thread. When a script is attached, it registers that
 * thread in the script's thread list. It then returns a ThreadWrapper whose start, join and
 * interrupt act on that Thread. runCallback is the static entry into executeScriptObject, which
 * enters a Rhino Context on the running thread and invokes the value against the shared scope.
 * Failures are reported to the console queue instead of being rethrown.
 */
package top.ralravex.script.js;

import android.content.Context;
import android.util.Log;

import app.script.ui.CrashLogHandler;
import app.task2.ActionRunner;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

import top.ralravex.script.js.factory.CustomWrapperFactory;
import top.ralravex.script.service.ConsoleCode;
import top.ralravex.script.service.QueueService;

import engine.Script2;

public class Threads {
     private final Context context;
     private final org.mozilla.javascript.Context jsContext;
     /**
      * Every callback runs against this scope, which also serves as "this" for plain functions.
      */
     private final Scriptable scope;
     private final Script2 script;

     public Threads (Context context, org.mozilla.javascript.Context jsContext, Scriptable scope, Script2 script) {
        this.context = context;
        this.jsContext = jsContext;
        this.scope = scope;
        this.script = script;
    }

    private Runnable createJavaRunnable(Object runnable) {
        return new ActionRunner(29, this, runnable);
    }

    public static void runCallback(Threads threads, Object runnable) {
        threads.executeScriptObject(runnable);
    }

    /**
     * Rhino Contexts are bound to threads, so one is entered on whichever thread runs the
     * callback. The finally block exits it even when the call throws.
     */
    private void executeScriptObject(Object runnable) {
        try {
            // 重新进入脚本上下文
            org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
            // The wrap factory is a per-Context setting, so it is installed on each Context
            // entered here.
            cx.setWrapFactory(new CustomWrapperFactory(script, context));
            try {
                // Function is tested before Scriptable because every Rhino Function is also a
                // Scriptable. A plain object needs a callable "run" property, which is called with
                // the object as "this". A missing property comes back as a non-Function and is
                // rejected.
                if (runnable instanceof Function) {
                    Function func = (Function) runnable;
                    func.call(cx, scope, scope, new Object[0]);
                } else if (runnable instanceof Scriptable) {
                    Scriptable obj = (Scriptable) runnable;
                    Object runMethod = obj.get("run", obj);
                    if (runMethod instanceof Function) {
                        ((Function) runMethod).call(cx, scope, obj, new Object[0]);
                    } else {
                        throw new RuntimeException("对象必须包含 run 方法");
                    }
                } else if (runnable instanceof Callable) {
                    ((Callable) runnable).call(cx, scope, scope, new Object[0]);
                } else {
                    throw new RuntimeException("runnable 必须是函数或包含 run 方法的对象");
                }
            } finally {
                org.mozilla.javascript.Context.exit();
            }
        } catch (Exception e) {
            String errorMsg = "线程执行异常：" + e.getMessage();
            Log.e("Threads", errorMsg, e);
            QueueService.queueOffer(context, ConsoleCode.ERROR, errorMsg);
        }
    }

    /**
     * Being static, this always pauses the calling thread, never a wrapper's thread.
     */
    public static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    public static void yield() {
        Thread.yield();
    }


    /**
     * Rejects null but does not check the value's type; that happens only when the thread runs.
     * Without a script, the thread gets no crash handler and is not recorded anywhere.
     */
    public ThreadWrapper create (Object runnable) {
        if (runnable == null) throw new IllegalArgumentException("runnable 参数不能为空");
        Thread thread = new Thread(createJavaRunnable(runnable));
        if (script != null) {
            thread.setUncaughtExceptionHandler(new CrashLogHandler(context, 1));
            // The thread is registered before the caller can start it, so the script's list holds
            // it even if start is never called.
            script.threads.add(thread);
        }
        return new ThreadWrapper(thread, context);
    }

    /**
     * Wraps the calling thread itself, so calling join() on the result waits for the current
     * thread to end and therefore never returns.
     */
    public ThreadWrapper currentThread () {
        return new ThreadWrapper(Thread.currentThread(), this.context);
    }


    /**
     * Exposes a subset of Thread controls to scripts. getThread hands out the underlying Thread
     * itself.
     */
    public static class ThreadWrapper {
        private final Thread thread;
        private final Context context;

        public ThreadWrapper (Thread thread, Context context) {
            this.thread = thread;
            this.context = context;
        }

        public String getName () {
            return this.thread.getName();
        }

        public int getPriority () {
            return this.thread.getPriority();
        }

        public Thread getThread () {
            return this.thread;
        }

        public void interrupt () {
            this.thread.interrupt();
        }

        public boolean isAlive () {
            return this.thread.isAlive();
        }

        public boolean isInterrupted () {
            return this.thread.isInterrupted();
        }

        public void join () throws InterruptedException {
            this.join(0);
        }

        public void join (long millis) throws InterruptedException {
            // Zero means wait without limit, as in Thread.join. A negative value makes
            // Thread.join(millis) throw IllegalArgumentException.
            if (millis == 0) this.thread.join(); else this.thread.join(millis);
        }

        public void setName (String name) {
            this.thread.setName(name);
        }

        public void setPriority (int priority) {
            this.thread.setPriority(priority);
        }

        /**
         * Starting the same wrapper twice makes Thread.start throw IllegalThreadStateException.
         */
        public void start () {
            this.thread.start();
        }
    }
}
