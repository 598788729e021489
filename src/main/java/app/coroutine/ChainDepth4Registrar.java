/*
 * When the class initializes, nests DebugUtils(1) under n1, then wraps it at levels 2, 3 and 4,
 * linking through n2, n3 and an outer Node.class, and registers the top object. INSTANCE is
 * created before this block runs. handle never returns normally, throwing c_2.b(first).
 */
package app.coroutine;

import static chain.ChainBuilder.link;
import static chain.ChainBuilder.register;
import static chain.ChainBuilder.wrap;

import handler.Handler;

public final class ChainDepth4Registrar implements Handler {
    public static final ChainDepth4Registrar INSTANCE = new ChainDepth4Registrar();

    static {
        Class<Node> n1 = Node.class;
        Class<Node> n2 = Node.class;
        Class<Node> n3 = Node.class;

        Object top = link(Node.class,
            wrap(link(n3,
                wrap(link(n2,
                    wrap(link(n1, new DebugUtils(1)), 2)
                ), 3)
            ), 4));

        register(top);

    }

    @Override
    public void handle(Object first, Object second) {
        throw kotlin.collections.c_2.b(first);
    }
}
