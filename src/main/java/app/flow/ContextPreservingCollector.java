/*
 * Wraps a flow collector so that each emitted value goes through b_2.b, together with the stored
 * context, a value derived once from that context, and a u_2 built around the wrapped collector.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import app.flow.b_2;
import app.flow.u_2;

import u5.G_2;

public final class ContextPreservingCollector implements s5.e_2 {

    public final u_2 collector;
    public final CoroutineContext context;
    public final Object contextLock;

    public ContextPreservingCollector(s5.e_2 flowCollector, CoroutineContext context) {
        this.context = context;
        // Computed once per collector, so emit does not derive it again for every value.
        this.contextLock = G_2.b(context);
        this.collector = new u_2(flowCollector, null);
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        Object result = b_2.b(this.context, obj, this.contextLock, this.collector, continuation);
        // The suspend marker is passed back so the caller suspends; any other result becomes Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

}
