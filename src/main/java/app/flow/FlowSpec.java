/*
 * Abstract pair of operations on an a_2 receiver: a boolean test, and creation of an array of
 * continuations.
 */
package app.flow;

import kotlin.coroutines.Continuation;

import app.flow.a_2;

public abstract class FlowSpec {

    public abstract Continuation[] createContinuations(a_2 receiver);

    public abstract boolean accepts(a_2 receiver);

}
