/*
 * Opens MainActivity's settings tab through the second bottom-navigation item and checks two rows,
 * found by title text in the function_list RecyclerView. The battery row's switch opens the system
 * battery-optimisation settings. The clean row empties the storage folder only after the confirm
 * dialog's positive button is pressed. Cleaning finishes later, so the result dialog is polled
 * for.
 */
package app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.MainActivity;
import top.ralravex.script.R;
import top.ralravex.script.Remote;
import top.ralravex.script.TestApp;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/** The home's settings tab: its rows and what each one starts. */
@RunWith(AppTestRunner.class)
public class SettingsFragmentTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        main = Robolectric.buildActivity(MainActivity.class, TestApp.launch(null)).setup().get();
        main.findViewById(R.id.home_bottom_navigation_item_2).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        Project.clear();
    }

    /** The settings row with this title. */
    private View row(String title) {
        RecyclerView rows = main.findViewById(R.id.function_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (TestApp.findText(rows.getChildAt(i), title) != null) {
                return rows.getChildAt(i);
            }
        }
        // A missing row fails the test at once with its title in the message. Only laid-out
        // children of the RecyclerView are searched.
        throw new AssertionError("no settings row " + title);
    }

    /**
     * The cast reaches the androidx AlertDialog button. Idling afterwards runs the work the click
     * posted.
     */
    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void batteryRowOpensTheSystemSetting() {
        View toggle = row("关闭优化").findViewById(R.id.switch_toggle);
        toggle.performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void cleanRowEmptiesTheStorageFolderOnlyWhenConfirmed() throws Exception {
        File root = new File(ScriptUtils.getStorageDir());
        new File(root, "demo").mkdirs();
        // A one-byte file inside a folder. The cleaning message asserted below reports 2 for this
        // tree of one folder and one file.
        Files.write(new File(root, "demo/main.js").toPath(), new byte[]{1});

        row("清理项目").performClick();
        // The negative button comes first: a cancelled clean must leave the file in place.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(root, "demo/main.js").isFile());

        row("清理项目").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // Polls until the latest dialog's message starts with 成功清理, meaning the result dialog has
        // replaced the confirm dialog.
        Remote.waitUntil("the cleaning result", () -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return message != null && message.getText().toString().startsWith("成功清理");
        });
        assertEquals("成功清理了 2 个项目文件", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The root folder itself stays and is left with no entries.
        assertEquals(0, root.list().length);
    }
}
