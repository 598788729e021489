/*
 * Starts a script on its own thread and answers its dialogs from the test thread, one at a time,
 * in the order the script opens them. awaitDialog waits for a showing dialog that differs from the
 * one just answered, so each step passes in the dialog it handled before. The floatDialogs test
 * finds its overlay windows through ScriptRun.window, not through the dialog shadow. Each test
 * then waits for the script's threads to end before checking the console.
 */
package top.ralravex.script.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.R;
import top.ralravex.script.project.Project;

/** dialogs (in the app's activity) and floatDialogs (over other apps): a script waits for the user. */
@RunWith(AppTestRunner.class)
public class DialogsTest {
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
     * Polls until the latest dialog is non-null, showing and different from previous. Passing null
     * accepts the first dialog shown. The cast expects an AppCompat AlertDialog.
     */
    private static AlertDialog awaitDialog(Dialog previous) throws InterruptedException {
        assertTrue("no dialog", ScriptRun.await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void dialogsWaitForTheUsersAnswer() throws Exception {
        Set<Thread> before = ScriptRun.start(main, "main.js",
                "dialogs.confirm('删除', '确定吗？', function (ok) { console.log('confirmed ' + ok); });\n"
                + "console.log('input ' + dialogs.input('名字', '默认'));\n"
                + "dialogs.show('标题', '内容'); console.log('closed');\n");
        AlertDialog confirm = awaitDialog(null);
        // The negative button answers the confirm with false, which its callback logs. The input
        // dialog only appears after this.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog input = awaitDialog(confirm);
        EditText field = input.findViewById(R.id.edit_input);
        // The input field starts with the default text given as the second argument.
        assertEquals("默认", field.getText().toString());
        field.setText("小明");
        // dialogs.input returns the typed text once the positive button is pressed. After that,
        // the message dialog appears.
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog message = awaitDialog(input);
        assertEquals("内容", ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        // Closing the message dialog lets the script print its last line and end.
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScriptRun.awaitScripts(before);
        String out = ScriptRun.console();
        assertTrue(out, out.contains("confirmed false"));
        assertTrue(out, out.contains("input 小明"));
        assertTrue(out, out.contains("closed"));
    }

    @Test
    public void floatDialogsShowOverOtherAppsAndConfirm() throws Exception {
        Set<Thread> before = ScriptRun.start(main, "main.js",
                "floatDialogs.show('提示', '内容一'); floatDialogs.toast('吐司');\n"
                + "var ok = floatDialogs.confirm('继续？', '说明', '好', '不', function (d) { d.setContent('检查中'); return false; });\n"
                + "console.log('float confirm ' + ok);\n");
        // The toast is added just before the confirm window and goes 2 s (of the looper's clock) later.
        boolean[] toast = new boolean[1];
        // toast[0] keeps a sighting of the toast once it has been seen, because |= never resets
        // it. The wait needs both that sighting and the confirm window.
        assertTrue(ScriptRun.await(() -> (toast[0] |= ScriptRun.windowWithText("吐司") != null) && ScriptRun.window(R.id.confirm) != null));
        View confirm = ScriptRun.window(R.id.confirm);
        // The confirm's callback replaces the message text, and the wait ends once that new text
        // shows.
        assertTrue(ScriptRun.await(() -> "检查中".equals(((TextView) confirm.findViewById(R.id.message)).getText().toString())));
        assertEquals("继续？", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        // The window from floatDialogs.show is still open alongside the confirm and is found by
        // its ok button.
        View shown = ScriptRun.window(R.id.okButton);
        assertNotNull(shown);
        assertEquals("内容一", ((TextView) shown.findViewById(R.id.message)).getText().toString());
        // Clicking confirm makes floatDialogs.confirm return true and removes its window, as the
        // two checks after the script ends show.
        confirm.findViewById(R.id.confirm).performClick();
        ScriptRun.awaitScripts(before);
        assertTrue(ScriptRun.console(), ScriptRun.consoleHas("float confirm true"));
        assertTrue(ScriptRun.window(R.id.confirm) == null);
    }
}
