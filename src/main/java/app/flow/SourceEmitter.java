/*
 * Collector that forwards each value to the d field of its source, cast to o_2. It returns the
 * suspend marker when that call suspends and Unit otherwise; a source of another type fails the
 * cast.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import r5.o_2;
import r5.y_2;

public final class SourceEmitter implements s5.e_2 {
    public final y_2 source;

    public SourceEmitter(y_2 source) {
        this.source = source;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        Object result = ((o_2) this.source).d.i(obj, continuation);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
