package top.ralravex.script.service.alipay;

import android.content.Context;

import app.effect.SerialExecutor;

import java.util.HashMap;

import kotlin.Unit;

import coroutine.SuspendTask;

import dispatcher.CoroutineResult;

public final /* synthetic */ class PayDispatchRunnable implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object target;
    public final /* synthetic */ Object arg;

    public /* synthetic */ PayDispatchRunnable(int i2, Object obj, Object obj2) {
        this.kind = i2;
        this.target = obj;
        this.arg = obj2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Pay.runPayV2Request((Pay) this.target, (HashMap) this.arg);
                return;
            case 1:
                Pay.showPayResult((Pay) this.target, (Context) this.arg);
                return;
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
