/*
 * Singleton ValueEncoder: loading the class registers a nested ErrorThrower description once, and
 * encode always throws.
 */
package app.coroutine;

import app.encoding.ValueEncoder;
import app.task.ErrorThrower;

public final class ErrorRegistrarJ implements ValueEncoder {
    public static final ErrorRegistrarJ INSTANCE = new ErrorRegistrarJ();

    static {
        // Five describe levels for ProtoTag.class nest around DebugUtils(1), with the inner
        // results tagged with 2, 3, 4 and then 5.
        ErrorThrower.register(ErrorThrower.describe(ProtoTag.class, ErrorThrower.tagged(ErrorThrower.describe(ProtoTag.class, ErrorThrower.tagged(ErrorThrower.describe(ProtoTag.class, ErrorThrower.tagged(ErrorThrower.describe(ProtoTag.class, ErrorThrower.tagged(ErrorThrower.describe(ProtoTag.class, new DebugUtils(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void encode(Object value, Object context) {
        throw kotlin.collections.c_2.b(value);
    }
}
