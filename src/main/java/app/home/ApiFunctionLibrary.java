// Library branches of app.home.ApiFunction, moved aside unchanged:
// modes 1 to 4 are Rhino typed-array method references (NativeArrayBuffer / NativeDataView
// internals). Nothing in the app builds an ApiFunction with these modes. This file stays out of
// the build (<app.excluded> in pom.xml); mode 0 keeps its number in ApiFunction.java.
package app.home;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;
import org.mozilla.javascript.typedarrays.NativeDataView;

final class ApiFunctionLibrary {
    public int mode;

    public final Object apply(Object t) {
        switch (mode) {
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
