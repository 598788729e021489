/*
 * Singleton ValueEncoder: loading the class registers an ErrorThrower description once, and encode
 * always throws.
 */
package app.coroutine;

import app.encoding.ValueEncoder;
import app.task.ErrorThrower;

public final class ErrorRegistrarN implements ValueEncoder {
    public static final ErrorRegistrarN INSTANCE = new ErrorRegistrarN();

    static {
        // A single describe of DebugUtils(1) for ProtoTag.class, with no tagged layer, is
        // registered.
        ErrorThrower.register(ErrorThrower.describe(ProtoTag.class, new DebugUtils(1)));
    }

    @Override
    public final void encode(Object value, Object context) {
        throw kotlin.collections.c_2.b(value);
    }
}
