/*
 * Class initialization registers a TypeChain of four nested HandlerType levels around
 * DebugUtils(1), with nest arguments 2, 3 and 4; accept never returns normally and throws what
 * c_2.b returns for p1.
 */
package app.coroutine;

import app.handler.BiHandler;
import app.types.TypeChain;

public final class ThrowingHandlerS1 implements BiHandler {
	public static final ThrowingHandlerS1 INSTANCE = new ThrowingHandlerS1();
	
	static {
		TypeChain.register(
				TypeChain.of(HandlerType.class, TypeChain.nest(
						TypeChain.of(HandlerType.class, TypeChain.nest(
								TypeChain.of(HandlerType.class, TypeChain.nest(
										TypeChain.of(HandlerType.class, new DebugUtils(1))
										, 2)
								), 3)
						), 4)
				));
	}
	
	@Override
	public void accept(Object p1, Object p2) {
		throw kotlin.collections.c_2.b(p1);
	}
}
