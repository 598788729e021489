package app.home;

import java.util.function.Function;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;
import org.mozilla.javascript.typedarrays.NativeDataView;

import top.ralravex.script.project.json.RalravexScriptJsonApi;

/**
 * Mode 0 maps an API entry to its URL. Every other mode casts the argument to Scriptable and
 * passes it to one of the Rhino typed-array helpers below.
 */
public final class ApiFunction implements Function {
    public final int mode;

    public ApiFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object t) {
        switch (mode) {
            case 0:
                return ((RalravexScriptJsonApi) t).getUrl();
            case 1:
                return NativeArrayBuffer.l((Scriptable) t);
            case 2:
                return NativeDataView.w((Scriptable) t);
            case 3:
                return NativeDataView.o((Scriptable) t);
            default:
                return NativeDataView.m((Scriptable) t);
        }
    }
}
