/*
 * Drives a method's own page in Robolectric. ScriptActivity is built from PROJECT, and tapping the
 * card that has an activity opens CustomActivity. That page's cards either run their script
 * directly or open a SettingsActivity form whose run button runs it. Each card's script writes a
 * marker file, so a run is proven by that file appearing. setUp writes the project and both
 * scripts and sets the accessibility and overlay state before any card is tapped; tearDown clears
 * the Project.
 */
package top.ralravex.script.scriptActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.R;
import top.ralravex.script.Remote;
import top.ralravex.script.ScriptActivity;
import top.ralravex.script.TestApp;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/** A method's own page (CustomActivity with MethodPageFragment), opened from its home card. */
@RunWith(AppTestRunner.class)
public class CustomActivityTest {
    /**
     * A debug project with one home card whose activity has two groups. The first is marked hidden
     * and must not appear. The second holds two cards, clean.js with no form and like.js with a
     * one-field setting page.
     */
    private static final String PROJECT = "{\"name\":\"Demo\",\"host\":\"http://project.example\",\"showAd\":false,\"debug\":true,"
            + "\"bottomMenus\":[{\"title\":\"首页\",\"type\":\"home\"}],"
            + "\"groups\":[{\"title\":\"常用\",\"methods\":[{\"title\":\"更多\",\"activity\":{\"title\":\"更多功能\",\"groups\":["
            + "{\"title\":\"旧的\",\"hidden\":true,\"methods\":[{\"title\":\"旧表单\",\"jsFile\":\"old.js\",\"settingPage\":{\"params\":[]}}]},"
            + "{\"title\":\"工具\",\"methods\":[{\"title\":\"清理\",\"jsFile\":\"clean.js\",\"columns\":12},"
            + "{\"title\":\"点赞\",\"jsFile\":\"like.js\",\"columns\":12,\"settingPage\":{\"params\":[{\"type\":\"text\",\"label\":\"次数\",\"name\":\"times\"}]}}]}]}}]}]}";

    private File dir;

    @Before
    public void setUp() throws Exception {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        // A script of an earlier test may have ended after its test did, leaving the run flag on.
        FloatService.isRunning = 0;
        TestApp.writeProject(PROJECT);
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir(ScriptUtils.folderName);
        // Each script writes the text ran to name.ran in the scripts folder. Any marker left by an
        // earlier test is deleted, so only this test's run can create it.
        for (String name : new String[]{"clean", "like"}) {
            Files.write(new File(dir, name + ".js").toPath(),
                    ("var w = new java.io.FileWriter('" + new File(dir, name + ".ran") + "'); w.write('ran'); w.close();").getBytes());
            new File(dir, name + ".ran").delete();
        }
        // Lists an accessibility service as enabled and allows overlays, the device state this
        // test sets up before scripts are run from cards.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_accessibility_services",
                new ComponentName(RuntimeEnvironment.getApplication(), SelectToSpeakService.class).flattenToString());
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        Project.clear();
    }

    /**
     * Clicks the parent of the view that shows the title, which acts as the card, then drains the
     * main looper so the work the click posted has run.
     */
    private static void tap(Activity activity, String title) {
        ((View) TestApp.findText(activity, title).getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pageShowsTheMethodsGroupsAndItsCardsRunOrOpenTheirForm() throws Exception {
        // The looper is idled after setup so the home cards are in place before the tap.
        Activity script = Robolectric.buildActivity(ScriptActivity.class, TestApp.launch("ScriptActivity")).setup().get();
        ShadowLooper.idleMainLooper();
        tap(script, "更多");
        // The tap only records the intent to start the page, because Robolectric does not launch
        // activities itself. The page is built from that intent here.
        Activity page = Robolectric.buildActivity(CustomActivity.class, shadowOf(script).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("更多功能", ((Toolbar) page.findViewById(R.id.toolbar2)).getTitle().toString());
        assertNotNull(TestApp.findText(page, "工具"));
        // Groups marked hidden are left out of the page.
        assertNull(TestApp.findText(page, "旧的"));

        tap(page, "清理");
        // The card's run finishes asynchronously, so the test polls for its marker file instead of
        // checking at once.
        Remote.waitUntil("the card's script", () -> new File(dir, "clean.ran").exists());

        // The card with a form opens it; its run button runs that card's own script.
        tap(page, "点赞");
        SettingsActivity form = Robolectric.buildActivity(SettingsActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("点赞", ((Toolbar) form.findViewById(R.id.toolbar)).getTitle().toString());
        assertNotNull(form.settingsFragment.findPreference("times"));
        // R.id.handle is the form's run button. It runs like.js, the script of the card that
        // opened the form.
        form.findViewById(R.id.handle).performClick();
        Remote.waitUntil("the form's script", () -> new File(dir, "like.ran").exists());

        Toolbar toolbar = page.findViewById(R.id.toolbar2);
        // Clicks every image button in the page toolbar, where the navigation icon sits, after
        // which the page must be finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(page.isFinishing());
    }
}
