/*
 * Class initialization registers a TypeChain of three nested HandlerType levels around
 * DebugUtils(1); accept never returns normally and throws what c_2.b returns for p1.
 */
package app.coroutine;

import app.handler.BiHandler;
import app.types.TypeChain;

public final class ThrowingHandlerR1 implements BiHandler {
	public static final ThrowingHandlerR1 INSTANCE = new ThrowingHandlerR1();
	
	static {
		TypeChain.register(
				TypeChain.of(HandlerType.class, TypeChain.nest(
						TypeChain.of(HandlerType.class, TypeChain.nest(
								TypeChain.of(HandlerType.class, new DebugUtils(1))
								, 2)
						), 3)
				));
	}
	
	@Override
	public void accept(Object p1, Object p2) {
		throw kotlin.collections.c_2.b(p1);
	}
}
