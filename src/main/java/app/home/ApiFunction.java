package app.home;

import java.util.function.Function;

import top.ralravex.script.project.json.RalravexScriptJsonApi;

/**
 * Mode 0 maps an API entry to its URL.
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
            default:
                // Modes 1 to 4 were Rhino typed-array method references that nothing builds; they
                // are kept aside, unchanged, in ApiFunctionLibrary.java, out of the build.
                throw new IllegalArgumentException("ApiFunction mode " + mode);
        }
    }
}
