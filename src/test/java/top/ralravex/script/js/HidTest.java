package top.ralravex.script.js;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.project.Project;

/** The Hid global: the library loaded from the asset's dex (com.seltalix.HID, a stand-in here) answers a script. */
@RunWith(AppTestRunner.class)
public class HidTest {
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
    public void scriptCallsTheHidLibrary() throws Exception {
        ScriptRun.run(main, "hid.js", "console.log('state ' + Hid.getConnectState());\n"
                + "console.log('off ' + Hid.disconnect() + ' ' + Hid.getConnectState());\n"
                + "Hid.getConnectState(1);\n");
        String out = ScriptRun.console();
        assertTrue(out, out.contains("state true"));
        assertTrue(out, out.contains("off true false"));
        // No static of that name takes one argument: the call ends the script with an error.
        assertTrue(ShadowLog.getLogsForTag("error").stream().anyMatch(l -> l.msg.equals("执行文件hid.js报错：getConnectState方法不存在")));
    }
}
