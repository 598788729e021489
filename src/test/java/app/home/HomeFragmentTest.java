package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.R;
import top.ralravex.script.Remote;
import top.ralravex.script.ScriptActivity;
import top.ralravex.script.TestApp;
import top.ralravex.script.func.KeyValueStore;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.scriptActivity.CustomActivity;
import top.ralravex.script.scriptActivity.SettingsActivity;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/** The home page of ScriptActivity: its method cards, reached from the app's start with goto. */
@RunWith(AppTestRunner.class)
public class HomeFragmentTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        // A script of an earlier test may have ended after its test did, leaving the run flag on.
        FloatService.isRunning = 0;
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir(ScriptUtils.folderName);
        dir.mkdirs();
        // The card's script leaves a file behind, so the test sees that the engine ran it.
        Files.write(new File(dir, "main.js").toPath(),
                ("var w = new java.io.FileWriter('" + new File(dir, "ran.txt") + "'); w.write('ran'); w.close();").getBytes());
        new File(dir, "ran.txt").delete();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_accessibility_services",
                new ComponentName(RuntimeEnvironment.getApplication(), SelectToSpeakService.class).flattenToString());
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        Project.clear();
    }

    private static String project(boolean debug) {
        return "{\"name\":\"Demo\",\"host\":\"http://project.example\",\"showAd\":false,\"debug\":" + debug + ","
                + "\"bottomMenus\":[{\"title\":\"首页\",\"type\":\"home\"}],"
                + "\"groups\":[{\"title\":\"旧的\",\"hidden\":true,\"methods\":[{\"title\":\"旧表单\",\"settingPage\":{\"params\":[]}}]},"
                + "{\"title\":\"常用\",\"methods\":[{\"title\":\"签到\",\"jsFile\":\"main.js\",\"columns\":8},"
                + "{\"title\":\"隐藏\",\"hidden\":true},"
                + "{\"title\":\"表单\",\"jsFile\":\"main.js\",\"columns\":8,\"settingPage\":{\"params\":[{\"type\":\"text\",\"label\":\"昵称\",\"name\":\"nick\"}]}},"
                + "{\"title\":\"页面\",\"columns\":8,\"activity\":{\"title\":\"更多功能\",\"groups\":[]}}]}]}";
    }

    private Activity home(boolean debug) throws Exception {
        TestApp.writeProject(project(debug));
        Intent next = TestApp.launch("ScriptActivity");
        Activity script = Robolectric.buildActivity(ScriptActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return script;
    }

    private static void tap(Activity activity, String title) {
        ((View) TestApp.findText(activity, title).getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cardRunsItsScriptThroughTheEngine() throws Exception {
        Activity script = home(true);
        tap(script, "签到");
        Remote.waitUntil("the card's script", () -> new File(dir, "ran.txt").exists());
    }

    @Test
    public void cardsOpenTheirFormAndPageWithTheMethodTheyShow() throws Exception {
        Activity script = home(true);
        // A hidden group comes before the card's group, a hidden method before the card.
        tap(script, "表单");
        Intent form = shadowOf(script).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("home", form.getStringExtra("type"));
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, form).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("表单", ((Toolbar) settings.findViewById(R.id.toolbar)).getTitle().toString());

        tap(script, "页面");
        Intent page = shadowOf(script).getNextStartedActivity();
        assertEquals(CustomActivity.class.getName(), page.getComponent().getClassName());
        Activity custom = Robolectric.buildActivity(CustomActivity.class, page).setup().get();
        assertEquals("更多功能", ((Toolbar) custom.findViewById(R.id.toolbar2)).getTitle().toString());
    }

    @Test
    public void cardRunsNothingWithoutActivationOrPermissions() throws Exception {
        new KeyValueStore(RuntimeEnvironment.getApplication(), "").remove("token");
        Activity script = home(false);
        tap(script, "签到");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请进入设置页面填写激活码~", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Without the accessibility service the card asks for it first.
        Settings.Secure.putString(script.getContentResolver(), "enabled_accessibility_services", "");
        tap(script, "签到");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要开启无障碍才能执行~", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Thread.sleep(300);
        assertFalse(new File(dir, "ran.txt").exists());
    }
}
