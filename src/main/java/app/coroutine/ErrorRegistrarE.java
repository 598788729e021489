/*
 * Singleton ValueEncoder: loading the class registers a nested ErrorThrower description once, and
 * encode always throws.
 */
package app.coroutine;

import app.encoding.ValueEncoder;
import app.task.ErrorThrower;

public final class ErrorRegistrarE implements ValueEncoder {
    public static final ErrorRegistrarE INSTANCE = new ErrorRegistrarE();

    static {
        // DebugUtils(1) is described for ProtoTag.class three times, the inner results tagged with
        // 2 and then 3.
        ErrorThrower.register(ErrorThrower.describe(ProtoTag.class, ErrorThrower.tagged(ErrorThrower.describe(ProtoTag.class, ErrorThrower.tagged(ErrorThrower.describe(ProtoTag.class, new DebugUtils(1)), 2)), 3)));
    }

    @Override
    public final void encode(Object value, Object context) {
        throw kotlin.collections.c_2.b(value);
    }
}
