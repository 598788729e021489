package engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import eventloop.EventLoopManager;
import top.ralravex.script.func.ScriptThreads;

/**
 * One running script: its scope, the thread it was created on, the threads it started and the
 * child scripts attached to it. ScriptThreads keeps the running ones; execute() stops one.
 */
public class Script2 {

    public ScriptableObject scope;

    // Filled by Threads.create and CustomWrapperFactory.wrapNewObject, possibly from several threads.
    public final List<Thread> threads = new CopyOnWriteArrayList<>();

    // Filled by ScriptThreads.addScriptToThread.
    public final List<Script2> children = new CopyOnWriteArrayList<>();

    private final Thread thread;

    // The timers of the script (Engines sets it); execute() ends them.
    public EventLoopManager eventLoop;

    public Script2() {
        this.thread = Thread.currentThread();
    }

    public String getThreadName() {
        return thread.getName();
    }

    /**
     * Stops the script: ends its timers, interrupts its own thread, every thread it started, and
     * its child scripts.
     */
    public void execute() {
        if (eventLoop != null) {
            eventLoop.stop();
        }
        thread.interrupt();
        for (Thread t : threads) {
            t.interrupt();
        }
        for (Script2 child : children) {
            child.execute();
        }
    }

    /**
     * Drops the scripts that ran in this scope from ScriptThreads once they are done.
     */
    public static void release(Scriptable scope) {
        if (scope == null) return;
        ScriptThreads.rootScripts.removeIf(s -> s.scope == scope);
        ScriptThreads.threadScripts.removeIf(s -> s.scope == scope);
        ScriptThreads.childScripts.removeIf(s -> s.scope == scope);
    }
}
