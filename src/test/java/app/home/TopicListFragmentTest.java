/*
 * Drives ScriptActivity's speech page through its real UI under Robolectric: it adds lines through
 * the add dialog, deletes rows through their delete buttons and clears everything with a long
 * press. After each step it checks both the ListView adapter and the SpeechManager store. The
 * latest and confirm helpers idle the main looper before reading a dialog and after clicking one,
 * because dialogs, list refreshes and follow-up dialogs are posted to that looper. The
 * SpeechManager store is emptied before the project is written, so every count starts from zero.
 */
package app.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import speech.SpeechManager;
import top.ralravex.script.AppTestRunner;
import top.ralravex.script.R;
import top.ralravex.script.ScriptActivity;
import top.ralravex.script.TestApp;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/** The speech page of ScriptActivity: lines added in its dialog, deleted by row, cleared by a long press. */
@RunWith(AppTestRunner.class)
public class TopicListFragmentTest {
    @After
    public void tearDown() {
        // Runs after each test, whether it passed or failed, so the project written by
        // TestApp.writeProject does not stay in Project for later tests.
        Project.clear();
    }

    /**
     * Idles first so a dialog shown by a posted click is already registered when
     * ShadowDialog.getLatestDialog reads it. The cast throws ClassCastException if the latest
     * dialog is not an androidx AlertDialog.
     */
    private static AlertDialog latest() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click lets the positive handler's work finish before the caller asserts.
     * That work includes the list refresh and, on a refused delete, the second dialog.
     */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Asks the adapter for a fresh view with no convertView instead of reading ListView children,
     * so it works without layout. Clicks on the returned view reach whatever listeners the adapter
     * attached to it.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void linesAreAddedDeletedAndClearedFromThePage() throws Exception {
        // The socket and float services are bound for real, and the speech store is emptied,
        // before ScriptActivity is built.
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        SpeechManager.getInstance(RuntimeEnvironment.getApplication()).clear();
        // The project's bottom menu has two entries, home then speech, and ads are off. The
        // selection of item id 1 below has to land on the speech page for add_topic and
        // topic_list_view to exist.
        TestApp.writeProject("{\"name\":\"Demo\",\"host\":\"http://project.example\",\"showAd\":false,"
                + "\"bottomMenus\":[{\"title\":\"首页\",\"type\":\"home\"},{\"title\":\"话术\",\"type\":\"speech\"}]}");
        Activity script = Robolectric.buildActivity(ScriptActivity.class, TestApp.launch("ScriptActivity")).setup().get();
        ShadowLooper.idleMainLooper();
        ((BottomNavigationView) script.findViewById(R.id.script_bottom_navigation)).setSelectedItemId(1);
        ShadowLooper.idleMainLooper();

        // Two private-message lines, then one comment.
        script.findViewById(R.id.add_topic).performClick();
        AlertDialog add = latest();
        RadioGroup type = add.findViewById(R.id.rg_speech_type);
        // Picks the second radio button, which the row label later shows as 私信. The text holds two
        // lines split by \n, and each becomes its own entry. The second dialog keeps the default
        // type, which queryByType(0) later counts as a comment, so the list ends with 3 rows.
        type.check(type.getChildAt(1).getId());
        ((EditText) add.findViewById(R.id.topicEditText)).setText("你好\n在吗");
        confirm(add);
        script.findViewById(R.id.add_topic).performClick();
        add = latest();
        ((EditText) add.findViewById(R.id.topicEditText)).setText("不错");
        confirm(add);
        ListView list = script.findViewById(R.id.topic_list_view);
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 carries the chosen type label and row 1 holds 在吗, the second line of the first
        // entry, so the split lines keep their order.
        assertEquals("私信", ((TextView) row(list, 0).findViewById(R.id.tv_speech_type)).getText().toString());
        assertEquals("在吗", ((TextView) row(list, 1).findViewById(R.id.tv_speech_content)).getText().toString());

        // A private message goes; the only comment stays (five must be kept).
        row(list, 0).findViewById(R.id.btn_delete_speech).performClick();
        confirm(latest());
        // queryByType(-1) counts every type: 3 entries minus the deleted private message leaves 2.
        assertEquals(2, SpeechManager.getInstance(script).queryByType(-1).size());
        // With row 0 gone, row 1 is now the lone comment. Confirming its delete brings up a second
        // dialog with the refusal message instead of removing it, and one type-0 entry stays.
        row(list, 1).findViewById(R.id.btn_delete_speech).performClick();
        confirm(latest());
        Dialog refused = latest();
        assertEquals("最少需要保留5条评论", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, SpeechManager.getInstance(script).queryByType(0).size());

        // A long press, confirmed, clears the store and the list.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        confirm(latest());
        assertEquals(0, ((ListView) script.findViewById(R.id.topic_list_view)).getAdapter().getCount());
        assertEquals(0, SpeechManager.getInstance(script).queryByType(-1).size());
    }
}
