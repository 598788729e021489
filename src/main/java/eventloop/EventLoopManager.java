package eventloop;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * The timers of one script. setTimeout and setInterval (js.timer.Timer) add them from any thread;
 * run() calls them on the script's own thread, in its Context, until none is left.
 */
public class EventLoopManager {

    public static class TimerTask {
        final Callable fn;
        final Scriptable scope;
        final int delay;
        final boolean repeat;
        final Object[] args;
        long dueAt;

        TimerTask(Callable fn, Scriptable scope, int delay, boolean repeat, Object[] args) {
            this.fn = fn;
            this.scope = scope;
            this.delay = delay;
            this.repeat = repeat;
            this.args = args;
            this.dueAt = System.currentTimeMillis() + delay;
        }
    }

    // clearTimeout and clearInterval remove from this map by id.
    public final Map<Integer, TimerTask> timers = new ConcurrentHashMap<>();

    private final AtomicInteger nextId = new AtomicInteger(1);

    private volatile boolean stopped = false;

    // Counts adds and stops; changed only while holding this object's lock.
    private volatile int changes = 0;

    /**
     * Returns the timer id that clearTimeout and clearInterval take.
     */
    public Object addTimer(Callable fn, Scriptable scope, int delay, boolean repeat, Object[] args) {
        int id = nextId.getAndIncrement();
        timers.put(id, new TimerTask(fn, scope, delay, repeat, args));
        synchronized (this) {
            changes++;
            notifyAll();
        }
        return id;
    }

    /**
     * Runs due timers on the calling thread until no timer is left. stop() (the script's stop,
     * which also works when library code swallowed the thread's interrupt) or an interrupt ends it
     * with InterruptedException. An error thrown by a callback ends the loop and reaches the caller.
     */
    public void run(Context cx) throws InterruptedException {
        while (true) {
            if (stopped || Thread.currentThread().isInterrupted()) throw new InterruptedException();
            if (timers.isEmpty()) return;
            int seen = changes;
            Integer dueId = null;
            TimerTask due = null;
            for (Map.Entry<Integer, TimerTask> entry : timers.entrySet()) {
                if (due == null || entry.getValue().dueAt < due.dueAt) {
                    dueId = entry.getKey();
                    due = entry.getValue();
                }
            }
            if (due == null) continue;
            long wait = due.dueAt - System.currentTimeMillis();
            if (wait > 0) {
                // A timer added or cleared meanwhile wakes the loop, which then looks again.
                synchronized (this) {
                    if (changes == seen) wait(wait);
                }
                continue;
            }
            if (due.repeat) {
                due.dueAt = System.currentTimeMillis() + due.delay;
            } else {
                timers.remove(dueId);
            }
            due.fn.call(cx, due.scope, due.scope, due.args);
        }
    }

    public void stop() {
        stopped = true;
        timers.clear();
        synchronized (this) {
            changes++;
            notifyAll();
        }
    }
}
