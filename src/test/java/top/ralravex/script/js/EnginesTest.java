/*
 * Checks the script engine from each way a script can start: a project card through ScriptRun.run,
 * the float button, a start hook in the project settings, and text pushed through
 * Engines.executeScriptStr. Tests read the console that ScriptRun collects. Several also check
 * that no root script is left in ScriptThreads and that FloatService.isRunning is back at 0. Tests
 * that start scripts themselves first save the set of live threads and pass it to
 * ScriptRun.awaitScripts, which waits for the threads started since.
 */
package top.ralravex.script.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.R;
import top.ralravex.script.TestApp;
import top.ralravex.script.func.ScriptThreads;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;

/** Engines: a script run from a card, the float button, a hook and the IDE; its timers; its stop. */
@RunWith(AppTestRunner.class)
public class EnginesTest {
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

    /**
     * Sends a down and an up at the origin 10 ms apart, a short tap and not the long press that
     * the accessibility test sends.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void cardRunsScriptItsModulesAndTimers() throws Exception {
        ScriptRun.write("lib/util.js", "exports.twice = function (n) { return n * 2; };");
        // require resolves lib/util from the project, and twice(3) gives 6. The interval clears
        // itself after its third 10 ms tick. The 30 ms timeout passes its extra argument 'x' to
        // its callback. The 20 ms timer is cancelled before it fires. clearInterval with a string
        // throws.
        ScriptRun.run(main, "main.js", "console.log('sum ' + require('lib/util').twice(3));\n"
                + "var n = 0; var id = setInterval(function () { n++; if (n == 3) { clearInterval(id); console.log('ticks ' + n); } }, 10);\n"
                + "setTimeout(function (a) { console.log('later ' + a); }, 30, 'x');\n"
                + "clearTimeout(setTimeout(function () { console.log('cleared timer ran'); }, 20));\n"
                + "try { clearInterval('x'); } catch (e) { console.log(e.message); }\n");
        String out = ScriptRun.console();
        assertTrue(out, out.contains("sum 6"));
        assertTrue(out, out.contains("ticks 3"));
        assertTrue(out, out.contains("later x"));
        assertFalse(out, out.contains("cleared timer ran"));
        assertTrue(out, out.contains("Invalid arguments for clearInterval"));
        // After run returns, the script must be gone from the root script list and the running
        // flag must be reset.
        assertTrue(ScriptThreads.rootScripts.isEmpty());
        assertEquals(0, FloatService.isRunning);
    }

    @Test
    public void floatButtonStartsAndStopsAScript() throws Exception {
        ScriptRun.write("loop.js", "console.log('started'); setInterval(function () { }, 20);");
        // The float service is given the script's name relative to the project folder written
        // above.
        FloatService.floatService.setJsFile(new File("loop.js"));
        View button = ScriptRun.window(R.id.start).findViewById(R.id.start);
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        tap(button);
        // isRunning 1 together with the console line shows the script really started. The interval
        // keeps it alive until it is stopped.
        assertTrue(ScriptRun.await(() -> FloatService.isRunning == 1 && ScriptRun.consoleHas("started")));
        tap(button); // arms the stop
        tap(button); // stops
        ScriptRun.awaitScripts(before);
        assertTrue(ScriptThreads.rootScripts.isEmpty());
        assertEquals(0, FloatService.isRunning);
        // The stop is reported to the Android log under the tag debug.
        assertTrue(ShadowLog.getLogsForTag("debug").stream().anyMatch(l -> l.msg.equals("脚本loop.js已停止")));
    }

    @Test
    public void errorOfAScriptIsReportedAndEndsIt() throws Exception {
        // The error comes from a timer callback while an interval still keeps the script alive.
        // The checks after show that the error still ends it and resets isRunning to 0.
        ScriptRun.run(main, "bad.js", "console.log('before'); setTimeout(function () { noSuchFunction(); }, 10); setInterval(function () { }, 50);");
        // The report goes to the Android log under the tag error. It starts with the file name and
        // contains the name that was not found.
        assertTrue(ShadowLog.getLogsForTag("error").stream().anyMatch(l -> l.msg.startsWith("执行文件bad.js报错：") && l.msg.contains("noSuchFunction")));
        assertTrue(ScriptRun.console().contains("before"));
        assertEquals(0, FloatService.isRunning);
    }

    @Test
    public void startHookRunsAsAChildScript() throws Exception {
        // The hook file sits in the app's external files folder named by ScriptUtils.folderName.
        // The project settings name it under app_start_before.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(ScriptUtils.folderName);
        dir.mkdirs();
        Files.write(new File(dir, "before.js").toPath(), "console.log('hook ran');".getBytes(StandardCharsets.UTF_8));
        TestApp.writeProject("{\"name\":\"Demo\",\"host\":\"http://127.0.0.1:9\",\"showAd\":false,"
                + "\"hooks\":{\"app_start_before\":\"before.js\"},\"bottomMenus\":[{\"title\":\"首页\",\"type\":\"home\"}]}");
        // isRunning is reset before the launch, so the check after it shows the hook ran without
        // leaving the running flag set.
        FloatService.isRunning = 0;
        TestApp.launch("ScriptActivity");
        assertTrue(ScriptRun.await(() -> ScriptRun.consoleHas("hook ran")));
        assertEquals(0, FloatService.isRunning);
    }

    @Test
    public void idePushRunsTheTextItSends() throws Exception {
        ScriptRun.write("lib/util.js", "exports.twice = function (n) { return n * 2; };");
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // The pushed text requires './lib/util' with a leading ./ and gets 10 from twice(5).
        new Engines(main).executeScriptStr("main.js", "console.log('pushed ' + require('./lib/util').twice(5));");
        ScriptRun.awaitScripts(before);
        assertTrue(ScriptRun.console(), ScriptRun.consoleHas("pushed 10"));
    }
}
