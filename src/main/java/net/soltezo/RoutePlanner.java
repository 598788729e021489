/*
 * Contract that creates Plans, keeps deferred ones, rejects failed connections and filters URLs
 * for one Address.
 */
package net.soltezo;

import http.Address;
import http.Url;

import kotlin.collections.ArrayDeque;

public interface RoutePlanner {
    boolean isRouteFailed(Connection connection);

    Plan createPlan();

    boolean shouldAccept(Url url);

    boolean hasMorePlans();

    Address getAddress();

    ArrayDeque<Plan> getDeferredPlans();
}
