// Library branches of top.ralravex.script.service.alipay.PayDispatchRunnable, moved aside unchanged
//. Nothing in the app constructs these kinds; they need library internals
// that are not public (kotlinx-coroutines' HandlerContext delayed resume, a serial executor's task
// wrapper). This file stays out of the build (<app.excluded> in pom.xml); the app kinds 0 (app pay
// request) and 1 (scan pay result) stay in PayDispatchRunnable.java.
package top.ralravex.script.service.alipay;

import app.effect.SerialExecutor;

import kotlin.Unit;

import coroutine.SuspendTask;

import dispatcher.CoroutineResult;

public final /* synthetic */ class PayDispatchRunnableLibrary implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object target;
    public final /* synthetic */ Object arg;

    public /* synthetic */ PayDispatchRunnableLibrary(int i2, Object obj, Object obj2) {
        this.kind = i2;
        this.target = obj;
        this.arg = obj2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2: {
                SuspendTask task = (SuspendTask) this.target;
                CoroutineResult result = (CoroutineResult) this.arg;
                Unit value = Unit.INSTANCE;
                task.resume(result, value);
                return;
            }
            default: {
                Runnable task = (Runnable) this.target;
                SerialExecutor dispatcher = (SerialExecutor) this.arg;
                try {
                    task.run();
                } finally {
                    dispatcher.scheduleNext();
                }
            }
        }
    }
}
