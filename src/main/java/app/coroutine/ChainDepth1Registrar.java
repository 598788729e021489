/*
 * When the class initializes, builds a one-level chain of Node.class linked to a DebugUtils(1) and
 * registers it. handle never returns normally; it throws what kotlin.collections.c_2.b gives for
 * first.
 */
package app.coroutine;

import static chain.ChainBuilder.link;
import static chain.ChainBuilder.register;

import handler.Handler;

public final class ChainDepth1Registrar implements Handler {
    public static final ChainDepth1Registrar INSTANCE = new ChainDepth1Registrar();

    static {
        Object top = link(Node.class, new DebugUtils(1));

        register(top);

    }

    @Override
    public void handle(Object first, Object second) {
        throw kotlin.collections.c_2.b(first);
    }
}
