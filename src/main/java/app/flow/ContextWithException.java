/*
 * Coroutine context that carries a Throwable next to a wrapped context. Lookups, folds, key
 * removal and plus all delegate to the wrapped context, so the results of minusKey and plus no
 * longer carry the exception; it can be read only from the field.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ContextWithException implements CoroutineContext {
    public final Throwable exception;
    public final CoroutineContext context;

    public ContextWithException(Throwable th, CoroutineContext coroutineContext) {
        this.exception = th;
        this.context = coroutineContext;
    }

    @Override
    public final Object fold(Object obj, Function2 operation) {
        return this.context.fold(obj, operation);
    }

    @Override
    public final CoroutineContext.Element get(CoroutineContext.Key key) {
        return this.context.get(key);
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key key) {
        return this.context.minusKey(key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context2) {
        return this.context.plus(context2);
    }
}
