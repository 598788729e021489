/*
 * During class initialization, builds a chain whose inner link joins n2, which is Node.class, with
 * DebugUtils(1), wraps it at level 2, and links it to an outer Node.class before registering the
 * top. handle always ends by throwing c_2.b(first).
 */
package app.coroutine;

import static chain.ChainBuilder.link;
import static chain.ChainBuilder.register;
import static chain.ChainBuilder.wrap;

import handler.Handler;

public final class ChainDepth2ZRegistrar implements Handler {
    public static final ChainDepth2ZRegistrar INSTANCE = new ChainDepth2ZRegistrar();

    static {
        Class<Node> n2 = Node.class;

        Object top = link(Node.class,
            wrap(link(n2, new DebugUtils(1)), 2));

        register(top);

    }

    @Override
    public void handle(Object first, Object second) {
        throw kotlin.collections.c_2.b(first);
    }
}
