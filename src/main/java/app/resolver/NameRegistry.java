/*
 * Collects providers keyed by each name they report; a provider registered later replaces an
 * earlier one for the same name.
 */
package app.resolver;

import java.util.HashMap;

public final class NameRegistry implements NameProvider {

    public final HashMap entries = new HashMap();

    public NameRegistry() {
    }

    public final void register(NameProvider x) {
        // Registries cannot be nested, so passing one throws. A registry itself reports no names.
        if (x instanceof NameRegistry) {
            throw new IllegalArgumentException();
        } else {
            for (String y : x.getResolvableNames()) {
                entries.put(y, x);
            }
        }
    }

    @Override
    public String[] getResolvableNames() {
        return new String[0];
    }
}
