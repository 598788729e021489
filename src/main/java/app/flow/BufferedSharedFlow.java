/*
 * Shared-flow variant whose b rebuilds a new instance from the same field d, with a new coroutine
 * context and two int settings.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;

import app.flow.f_2;
import app.flow.h_2;

public final class BufferedSharedFlow extends h_2 {
    public BufferedSharedFlow(s5.m_2 flow, CoroutineContext coroutineContext, int i, int i2) {
        super(flow, coroutineContext, i, i2);
    }

    @Override
    public final f_2 b(CoroutineContext coroutineContext, int i, int i2) {
        return new BufferedSharedFlow(this.d, coroutineContext, i, i2);
    }
}
