/*
 * Singleton ValueEncoder: loading the class registers a nested ErrorThrower description once, and
 * encode always throws.
 */
package app.coroutine;

import app.encoding.ValueEncoder;
import app.task.ErrorThrower;

public final class ErrorRegistrarM implements ValueEncoder {
    public static final ErrorRegistrarM INSTANCE = new ErrorRegistrarM();

    static {
        // Six describe levels for ProtoTag.class nest around DebugUtils(1), the deepest in this
        // group, with the inner results tagged with 2 through 6 in order.
        ErrorThrower.register(ErrorThrower.describe(ProtoTag.class, ErrorThrower.tagged(ErrorThrower.describe(ProtoTag.class, ErrorThrower.tagged(ErrorThrower.describe(ProtoTag.class, ErrorThrower.tagged(ErrorThrower.describe(ProtoTag.class, ErrorThrower.tagged(ErrorThrower.describe(ProtoTag.class, ErrorThrower.tagged(ErrorThrower.describe(ProtoTag.class, new DebugUtils(1)), 2)), 3)), 4)), 5)), 6)));
    }

    @Override
    public final void encode(Object value, Object context) {
        throw kotlin.collections.c_2.b(value);
    }
}
