/*
 * Runs scripts that hand work to threads.create and checks their results, their error logging and
 * their shutdown along with the script. The first test joins each worker, so the shared sum is
 * final before it is logged. The second keeps its script alive with an interval, stops it through
 * ScriptThreads, then waits for the worker to record its interruption in storage. setUp starts the
 * app, and tearDown stops all scripts and clears the Project.
 */
package top.ralravex.script.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.func.ScriptThreads;
import top.ralravex.script.project.Project;

/** threads: work a script hands to other threads, their errors, and their stop with the script. */
@RunWith(AppTestRunner.class)
public class ThreadsTest {
    private Activity main;

    @Before
    public void setUp() throws Exception {
        main = ScriptRun.startApp();
    }

    @After
    public void tearDown() {
        ScriptRun.stopAll();
        Project.clear();
    }

    @Test
    public void threadsRunFunctionsAndObjectsAndReportErrors() throws Exception {
        ScriptRun.run(main, "main.js", "var sum = 0;\n"
                + "var a = threads.create(function () { sum += 1; }); a.setName('worker-a'); a.start(); a.join();\n"
                + "var b = threads.create({run: function () { sum += 10; }}); b.start(); b.join(2000);\n"
                + "var c = threads.create(function () { throw new Error('in thread'); }); c.start(); c.join();\n"
                + "console.log('sum ' + sum + ' ' + a.getName() + ' ' + a.isAlive());\n");
        // 1 from the function worker plus 10 from the object with a run method gives 11. The
        // throwing worker adds nothing, and worker a, once joined, reports not alive.
        assertTrue(ScriptRun.console(), ScriptRun.consoleHas("sum 11 worker-a false"));
        // The error thrown in worker c does not stop the script. It appears as a log entry under
        // the tag Threads whose message starts with the fixed prefix and contains the error text.
        assertTrue(ShadowLog.getLogsForTag("Threads").stream().anyMatch(l -> l.msg.startsWith("线程执行异常：") && l.msg.contains("in thread")));
    }

    @Test
    public void stoppingAScriptStopsTheThreadsItStarted() throws Exception {
        Set<Thread> before = ScriptRun.start(main, "main.js",
                "threads.create(function () { try { while (true) threads.sleep(20); } catch (e) { storage.put('worker', 'interrupted'); } }).start();\n"
                + "setInterval(function () { }, 20); console.log('running');\n");
        assertTrue(ScriptRun.await(() -> ScriptRun.consoleHas("running")));
        // This call with true is what ends the script here. The worker's sleep then throws, and
        // its catch stores the marker.
        ScriptThreads.runMatchingScripts(true);
        ScriptRun.awaitScripts(before);
        // Reads the marker through a fresh Storage built with no Rhino context, polling because
        // the worker writes it after the script's own threads end.
        assertTrue(ScriptRun.await(() -> "interrupted".equals(new Storage(main, (org.mozilla.javascript.Context) null).get("worker"))));
        // No root script may remain registered once the stop has gone through.
        assertEquals(0, ScriptThreads.rootScripts.size());
    }
}
