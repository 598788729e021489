/*
 * Class initialization registers a single HandlerType TypeChain wrapping DebugUtils(1); accept
 * never returns normally and throws what c_2.b returns for p1.
 */
package app.coroutine;

import app.handler.BiHandler;
import app.types.TypeChain;

public final class ThrowingHandlerR4 implements BiHandler {
	public static final ThrowingHandlerR4 INSTANCE = new ThrowingHandlerR4();
	
	static {
		TypeChain.register(
				TypeChain.of(HandlerType.class, new DebugUtils(1))
		);
	}
	
	@Override
	public void accept(Object p1, Object p2) {
		throw kotlin.collections.c_2.b(p1);
	}
}
