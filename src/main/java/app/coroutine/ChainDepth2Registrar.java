/*
 * Registers a two-level chain during static initialization. A Node.class link around DebugUtils(1)
 * is wrapped with level 2 and linked to an outer Node.class. handle throws c_2.b's result for
 * first.
 */
package app.coroutine;

import static chain.ChainBuilder.link;
import static chain.ChainBuilder.register;
import static chain.ChainBuilder.wrap;

import handler.Handler;

public final class ChainDepth2Registrar implements Handler {
    public static final ChainDepth2Registrar INSTANCE = new ChainDepth2Registrar();

    static {
        register(link(Node.class, wrap(link(Node.class, new DebugUtils(1)), 2)));

    }

    @Override
    public void handle(Object first, Object second) {
        throw kotlin.collections.c_2.b(first);
    }
}
