/*
 * Registers a four-link chain when the class initializes. DebugUtils(1) sits innermost under n2,
 * and wraps at levels 2, 3 and 4 alternate outward with links to n3, n4 and a final Node.class.
 * INSTANCE is declared first, so it is built before register runs. handle throws c_2.b(first).
 */
package app.coroutine;

import static chain.ChainBuilder.link;
import static chain.ChainBuilder.register;
import static chain.ChainBuilder.wrap;

import handler.Handler;

public final class ChainDepth4AltRegistrar implements Handler {
    public static final ChainDepth4AltRegistrar INSTANCE = new ChainDepth4AltRegistrar();

    static {
        Class<Node> n2 = Node.class;
        Class<Node> n3 = Node.class;
        Class<Node> n4 = Node.class;

        Object top = link(Node.class,
            wrap(link(n4,
                wrap(link(n3,
                    wrap(link(n2, new DebugUtils(1)), 2)
                ), 3)
            ), 4));

        register(top);

    }

    @Override
    public void handle(Object first, Object second) {
        throw kotlin.collections.c_2.b(first);
    }
}
