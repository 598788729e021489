package net.soltezo;

import java.net.Proxy;

/*
 * Maps each proxy type to the branch index used when switching on it.
 */
public abstract class ProxyTypeMap {
    public static final int[] $SwitchMap$java$net$Proxy$Type;

    static {
        // Sized for every proxy type. Types not listed keep 0, so they match no numbered branch.
        int[] map = new int[Proxy.Type.values().length];
        // A missing constant is skipped, so the rest of the map stays usable.
        try {
            map[Proxy.Type.DIRECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Proxy.Type.HTTP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$java$net$Proxy$Type = map;
    }
}
