package net.soltezo;

import stream.TimeoutWatchdog;

/**
 * Cancels the task when the watchdog times out.
 */
public final class TaskRunnable extends TimeoutWatchdog {
    public final Task task;

    public TaskRunnable(Task task) {
        this.task = task;
    }

    /**
     * Invoked on timeout; cancelling the task is the only action taken here.
     */
    @Override
    public final void timedOut() {
        this.task.cancel();
    }
}
