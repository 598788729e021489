/*
 * Contract in which connect() yields a PlanResult; it also offers cancel(), connection state, the
 * failure result and a next plan.
 */
package net.soltezo;

public interface Plan {
    Plan nextPlan();

    PlanResult getFailure();

    void cancel();

    Connection getConnection();

    boolean isConnected();

    PlanResult connect();
}
