/*
 * Continuation that, each time it is resumed, starts a fresh coroutine running a FlowRunner built
 * around the stored callback, with that same callback as completion. The result handed to
 * resumeWith is not read, so only the act of resuming matters. The context given at construction
 * is reported unchanged.
 */
package resume;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import coroutine.CoroutineCallback;

import u5.CoroutineIntrinsics;

public final class ResumeWrapper implements Continuation {
    public final CoroutineContext context;
    public final ResumeCallback flow;

    public ResumeWrapper(CoroutineContext coroutineContext, ResumeCallback flow) {
        this.context = coroutineContext;
        this.flow = flow;
    }

    @Override
    public CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object obj) {
        CoroutineCallback callback = this.flow;
        FlowRunner flowRunner = new FlowRunner(callback);
        try {
            Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(flowRunner, callback));
            Result.Companion companion = Result.Companion;
            CoroutineIntrinsics.resumeWithResult(Result.constructor_impl(Unit.INSTANCE), continuation);
        } catch (Throwable throwable) {
            Result.Companion companion2 = Result.Companion;
            callback.resumeWith(Result.constructor_impl(ResultKt.createFailure(throwable)));
            throw throwable;
        }
    }
}
