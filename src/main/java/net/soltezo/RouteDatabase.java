/*
 * Holds the routes recorded as failed in insertion order. The only reader copies them under the
 * object's lock.
 */
package net.soltezo;

import net.soltezo.Route;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class RouteDatabase {
    public final LinkedHashSet<Route> failedRoutes = new LinkedHashSet<>();

    /**
     * It returns a separate Set, so callers can iterate it while other threads change
     * failedRoutes.
     */
    public final synchronized Set<Route> getFailedRoutes() {
        return CollectionsKt.toSet(this.failedRoutes);
    }
}
