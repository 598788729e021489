/*
 * Filters API entries by type for streams: mode 0 matches "bind" and any other mode matches
 * "checkBind".
 */
package app.home;

import java.util.Objects;
import java.util.function.Predicate;

import top.ralravex.script.project.json.RalravexScriptJsonApi;

public final class ApiTypePredicate implements Predicate {
    public final int mode;

    public ApiTypePredicate(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean test(Object t) {
        switch (mode) {
            case 0:
                // Objects.equals makes a null type a non-match instead of throwing.
                return Objects.equals(((RalravexScriptJsonApi) t).getType(), "bind");
            default:
                return Objects.equals(((RalravexScriptJsonApi) t).getType(), "checkBind");
        }
    }
}
