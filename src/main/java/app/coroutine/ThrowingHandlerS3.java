/*
 * Class initialization registers a TypeChain of two nested HandlerType levels around DebugUtils(1)
 * with nest argument 2; accept never returns normally, throwing what c_2.b returns for p1.
 */
package app.coroutine;

import app.handler.BiHandler;
import app.types.TypeChain;

public final class ThrowingHandlerS3 implements BiHandler {
	public static final ThrowingHandlerS3 INSTANCE = new ThrowingHandlerS3();
	
	static {
		TypeChain.register(
				TypeChain.of(HandlerType.class, TypeChain.nest(
						TypeChain.of(HandlerType.class, new DebugUtils(1)
						), 2)
				));
	}
	
	@Override
	public void accept(Object p1, Object p2) {
		throw kotlin.collections.c_2.b(p1);
	}
}
