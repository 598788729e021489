/*
 * Interface only: a route getter plus cancel, release and per-call failure reporting.
 */
package app.net.http;

import F5.Z_2;

import J5.p_2;

import java.io.IOException;

public interface Carrier {
    Z_2 getRoute();

    void cancel();

    void release();

    void reportFailure(p_2 call, IOException exception);
}
