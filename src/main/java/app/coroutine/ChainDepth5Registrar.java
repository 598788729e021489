/*
 * When the class initializes, registers a five-link chain. DebugUtils(1) is linked under n1, then
 * wrapped at levels 2, 3, 4 and 5 with links to n2, n3, n4 and an outer Node.class between wraps.
 * INSTANCE is built before this block because it comes first. handle always throws c_2.b(first).
 */
package app.coroutine;

import static chain.ChainBuilder.link;
import static chain.ChainBuilder.register;
import static chain.ChainBuilder.wrap;

import handler.Handler;

public final class ChainDepth5Registrar implements Handler {
    public static final ChainDepth5Registrar INSTANCE = new ChainDepth5Registrar();

    static {
        Class<Node> n1 = Node.class;
        Class<Node> n2 = Node.class;
        Class<Node> n3 = Node.class;
        Class<Node> n4 = Node.class;

        Object top = link(Node.class,
            wrap(link(n4,
                wrap(link(n3,
                    wrap(link(n2,
                        wrap(link(n1, new DebugUtils(1)), 2)
                    ), 3)
                ), 4)
            ), 5));

        register(top);
    }

    @Override
    public void handle(Object first, Object second) {
        throw kotlin.collections.c_2.b(first);
    }
}
