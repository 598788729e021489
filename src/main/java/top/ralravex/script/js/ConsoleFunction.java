/*
 * Passes its argument, cast to Integer, to ConsoleExtend.toUnsignedDouble and returns the result.
 */
package top.ralravex.script.js;

import java.util.function.Function;

public final class ConsoleFunction implements Function {

    @Override
    public Object apply(Object o) {
        return ConsoleExtend.toUnsignedDouble((Integer) o);
    }
}
