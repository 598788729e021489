/*
 * Runs short scripts through ScriptRun and checks where console output lands. One place is the
 * floating log window with its title and text. The others are the log file read back through
 * ScriptRun.console and the log table read through BaseLogDatabase. Each test starts the app first
 * and stops scripts and clears the project afterwards.
 */
package top.ralravex.script.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.R;
import top.ralravex.script.database.BaseLogDatabase;
import top.ralravex.script.entry.LogEntry;
import top.ralravex.script.project.Project;

/** console: the log window, the log file and the log table a script's lines go to. */
@RunWith(AppTestRunner.class)
public class ConsoleTest {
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
    public void logLinesShowInTheLogWindow() throws Exception {
        // console.log joins its arguments with a space, giving "hello 42". getWindowStyle returns
        // a script object that has a width key.
        ScriptRun.run(main, "main.js", "console.show(); console.setTitleText('我的日志'); console.log('hello', 42); console.error('bad');"
                + "var style = console.getWindowStyle(); console.log('style ' + style.hasOwnProperty('width') + ' ' + style);");
        // The log window is found by the id of its text view. A null result means console.show
        // made no window.
        View window = ScriptRun.window(R.id.log_text);
        assertTrue("no log window", window != null);
        assertEquals("我的日志", ((TextView) window.findViewById(R.id.title_text)).getText().toString());
        String text = ((TextView) window.findViewById(R.id.log_text)).getText().toString();
        assertTrue(text, text.contains("hello 42"));
        assertTrue(text, text.contains("bad"));
        assertTrue(text, text.contains("style true [object Object]"));
    }

    @Test
    public void logLinesGoToTheLogFileAndTable() throws Exception {
        ScriptRun.run(main, "main.js", "console.info('to file'); console.warn('careful');");
        String file = ScriptRun.console();
        assertTrue(file, file.contains("to file"));
        assertTrue(file, file.contains("careful"));
        // Room refuses the main thread; LogActivity reads on its executor too.
        List<LogEntry> rows = Executors.newSingleThreadExecutor().submit(() -> BaseLogDatabase.getDatabase(main).getLogDao().getPage(100000, 0)).get();
        // The database stays open for the process, so earlier runs' rows come first.
        LogEntry info = rows.get(rows.size() - 2), warn = rows.get(rows.size() - 1);
        // Each row keeps its level apart from its message: info for console.info and warn for
        // console.warn.
        assertEquals("info to file", info.level + " " + info.message);
        // Rows written by console carry the tag console, checked here on the warn row.
        assertEquals("warn careful console", warn.level + " " + warn.message + " " + warn.tag);
    }
}
