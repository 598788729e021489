/*
 * During static initialization, builds a five-link chain. DebugUtils(1) is innermost under n2, and
 * four wraps numbered 2 to 5 go outward through n3, n4, n5 and a last Node.class link; only the
 * top object is registered. Because INSTANCE is declared first, it exists before register is
 * called. handle throws c_2.b(first).
 */
package app.coroutine;

import static chain.ChainBuilder.link;
import static chain.ChainBuilder.register;
import static chain.ChainBuilder.wrap;

import handler.Handler;

public final class ChainDepth5AltRegistrar implements Handler {
    public static final ChainDepth5AltRegistrar INSTANCE = new ChainDepth5AltRegistrar();

    static {
        Class<Node> n2 = Node.class;
        Class<Node> n3 = Node.class;
        Class<Node> n4 = Node.class;
        Class<Node> n5 = Node.class;

        Object top = link(Node.class,
            wrap(link(n5,
                wrap(link(n4,
                    wrap(link(n3,
                        wrap(link(n2, new DebugUtils(1)), 2)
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
