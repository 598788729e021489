/*
 * When the class initializes, registers a two-level chain: Node.class linked to DebugUtils(1),
 * wrapped with 2, then linked to Node.class again. handle never returns normally; it throws the
 * value c_2.b gives for first.
 */
package app.coroutine;

import static chain.ChainBuilder.link;
import static chain.ChainBuilder.register;
import static chain.ChainBuilder.wrap;

import handler.Handler;

public final class ChainDepth2AltRegistrar implements Handler {
    public static final ChainDepth2AltRegistrar INSTANCE = new ChainDepth2AltRegistrar();

    static {
        register(link(Node.class, wrap(link(Node.class, new DebugUtils(1)), 2)));

    }

    @Override
    public void handle(Object first, Object second) {
        throw kotlin.collections.c_2.b(first);
    }
}
