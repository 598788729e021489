/*
 * Scheduled task that runs one Plan's connect() once and hands the PlanResult to its PlanPool. Any
 * Throwable from connect() is wrapped into a PlanResult with code 2 instead of escaping. runOnce
 * always returns -1 when it completes normally.
 */
package net.soltezo;

import concurrent.ScheduledTask;

public final class PlanExecutor extends ScheduledTask {
    public final Plan plan;
    public final PlanPool pool;

    public PlanExecutor(String name, Plan plan, PlanPool planPool) {
        super(name, true);
        this.plan = plan;
        this.pool = planPool;
    }

    @Override
    public final long runOnce() {
        try {
            PlanResult result;
            Plan plan = this.plan;
            try {
                result = plan.connect();
            } catch (Throwable th) {
                result = new PlanResult(plan, th, 2);
            }
            PlanPool planPool = this.pool;
            // Results of plans that are no longer in the pool's plan set are dropped rather than
            // queued.
            if (planPool.plans.contains(plan)) {
                planPool.results.put(result);
            }
            return -1L;
        } catch (Throwable thrown) {
            // An error from the queue put, for example, is rethrown unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
