/*
 * Singleton ValueEncoder: loading the class registers a nested ErrorThrower description once, and
 * encode always throws.
 */
package app.coroutine;

import app.encoding.ValueEncoder;
import app.task.ErrorThrower;

public final class ErrorRegistrarB implements ValueEncoder {
    public static final ErrorRegistrarB INSTANCE = new ErrorRegistrarB();

    static {
        // DebugUtils(1) is described for ProtoTag.class, tagged with 2, then described once more.
        ErrorThrower.register(ErrorThrower.describe(ProtoTag.class, ErrorThrower.tagged(ErrorThrower.describe(ProtoTag.class, new DebugUtils(1)), 2)));
    }

    @Override
    public final void encode(Object value, Object context) {
        throw kotlin.collections.c_2.b(value);
    }
}
