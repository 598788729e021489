/*
 * Function adapter that casts each input to Integer and converts it with
 * ConsoleExtend$23.unsignedToDouble.
 */
package top.ralravex.script.js;

import java.util.function.Function;

public final class ConsoleIndexFunction implements Function {
    @Override
    public final Object apply(Object value) {
        return ConsoleExtend$23.unsignedToDouble((Integer) value);
    }
}
