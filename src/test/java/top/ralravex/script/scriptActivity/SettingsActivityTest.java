/*
 * Checks SettingsActivity, the settings form of a method, reached the way a user reaches it. A
 * project is written, ScriptActivity is built, and a home card or setting-list row is clicked; the
 * intent that click records is then used to build the form. The tests cover how each param type
 * maps to a preference row, saving on pause and restoring on reopen, the run button under both run
 * types, results from the file and image pickers, and a report row that posts to a local webhook.
 * setUp writes a marker-writing main.js, binds services, and sets accessibility, overlay
 * permission and a fixed device id; tearDown stops the HTTP server and clears the Project.
 */
package top.ralravex.script.scriptActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import fi.iki.elonen.NanoHTTPD;
import top.ralravex.script.AppTestRunner;
import top.ralravex.script.R;
import top.ralravex.script.Remote;
import top.ralravex.script.ScriptActivity;
import top.ralravex.script.TestApp;
import top.ralravex.script.func.KeyValueStore;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;
import top.ralravex.script.ui.form.RalravexScriptCheckboxPreference;
import top.ralravex.script.ui.form.RalravexScriptDatePickerPreference;
import top.ralravex.script.ui.form.RalravexScriptDividerPreference;
import top.ralravex.script.ui.form.RalravexScriptFileTextPreference;
import top.ralravex.script.ui.form.RalravexScriptImagePickerPreference;
import top.ralravex.script.ui.form.RalravexScriptNoticePreference;
import top.ralravex.script.ui.form.RalravexScriptPasswordPreference;
import top.ralravex.script.ui.form.RalravexScriptRangeTextPreference;
import top.ralravex.script.ui.form.RalravexScriptTextPreference;
import top.ralravex.script.ui.form.RalravexScriptTimePickerPreference;

/** The settings form of a method, opened from its home card or a setting-list row of ScriptActivity. */
@RunWith(AppTestRunner.class)
public class SettingsActivityTest {
    /** One param of each type the form maps, and the row class it must show as. */
    private static final Map<String, Class<?>> FIELDS = new LinkedHashMap<>();

    static {
        // Insertion order matters. The form test walks these entries in order against the screen's
        // preferences, so each entry is both a param and the expected position of its row.
        FIELDS.put("{\"type\":\"checkboxGroup\",\"label\":\"多选组\",\"name\":\"cg\",\"children\":[\"甲\",\"乙\"],\"values\":[1]}", RalravexScriptCheckboxPreference.class);
        FIELDS.put("{\"type\":\"checkbox\",\"label\":\"多选\",\"name\":\"cb\",\"options\":[{\"label\":\"甲\",\"value\":\"a\",\"selected\":true}]}", MultiSelectListPreference.class);
        FIELDS.put("{\"type\":\"digit\",\"label\":\"整数\",\"name\":\"dg\",\"value\":\"3\"}", RalravexScriptTextPreference.class);
        // a number left without a value, saved on pause like the others
        FIELDS.put("{\"type\":\"number\",\"label\":\"数字\",\"name\":\"nb\"}", RalravexScriptTextPreference.class);
        // digitRange and numberRange both become sliders. dr is later set to 42, which is within
        // its max of 50.
        FIELDS.put("{\"type\":\"digitRange\",\"label\":\"次数\",\"name\":\"dr\",\"value\":\"5\",\"max\":50}", SeekBarPreference.class);
        FIELDS.put("{\"type\":\"numberRange\",\"label\":\"间隔\",\"name\":\"nr\",\"value\":\"6\"}", SeekBarPreference.class);
        FIELDS.put("{\"type\":\"radio\",\"label\":\"模式\",\"name\":\"rd\",\"value\":\"1\",\"options\":[{\"label\":\"快\",\"value\":\"1\"},{\"label\":\"慢\",\"value\":\"2\"}]}", ListPreference.class);
        FIELDS.put("{\"type\":\"select\",\"label\":\"选择\",\"name\":\"sl\",\"options\":[{\"label\":\"甲\",\"value\":\"a\"}]}", MultiSelectListPreference.class);
        // The switch carries one child param, which appears as an extra row right after it. That
        // is why the screen has one more preference than FIELDS has entries.
        FIELDS.put("{\"type\":\"switch\",\"label\":\"开关\",\"name\":\"sw\",\"value\":\"true\",\"childrenParams\":[{\"type\":\"text\",\"label\":\"子项\",\"name\":\"child\"}]}", SwitchPreference.class);
        FIELDS.put("{\"type\":\"text\",\"label\":\"昵称\",\"name\":\"nick\",\"value\":\"小明\"}", RalravexScriptTextPreference.class);
        FIELDS.put("{\"type\":\"textArea\",\"label\":\"评论\",\"name\":\"ta\",\"value\":\"好\"}", RalravexScriptTextPreference.class);
        FIELDS.put("{\"type\":\"file\",\"label\":\"文件\",\"name\":\"fl\"}", RalravexScriptFileTextPreference.class);
        FIELDS.put("{\"type\":\"notice\",\"title\":\"说明\"}", RalravexScriptNoticePreference.class);
        // pw is never edited, yet its default 123 is later expected in storage, so defaults are
        // saved on pause too.
        FIELDS.put("{\"type\":\"password\",\"label\":\"密码\",\"name\":\"pw\",\"value\":\"123\"}", RalravexScriptPasswordPreference.class);
        FIELDS.put("{\"type\":\"datePicker\",\"label\":\"日期\",\"name\":\"dp\",\"value\":\"2024-01-02\",\"format\":\"yyyy-MM-dd\"}", RalravexScriptDatePickerPreference.class);
        FIELDS.put("{\"type\":\"timePicker\",\"label\":\"时间\",\"name\":\"tp\",\"value\":\"10:20\"}", RalravexScriptTimePickerPreference.class);
        FIELDS.put("{\"type\":\"divider\",\"label\":\"分隔\"}", RalravexScriptDividerPreference.class);
        FIELDS.put("{\"type\":\"rangeText\",\"label\":\"范围\",\"name\":\"rt\"}", RalravexScriptRangeTextPreference.class);
        FIELDS.put("{\"type\":\"imagePicker\",\"label\":\"图片\",\"name\":\"ip\",\"max\":3}", RalravexScriptImagePickerPreference.class);
    }

    private File dir;
    /**
     * Webhook stub started only by the report test. In every other test tearDown passes null to
     * Remote.stop.
     */
    private NanoHTTPD server;

    @Before
    public void setUp() throws Exception {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        // A script of an earlier test may have ended after its test did, leaving the run flag on.
        FloatService.isRunning = 0;
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir(ScriptUtils.folderName);
        dir.mkdirs();
        // main.js writes ran to ran.txt, so the file's presence proves the script ran. Any old
        // marker is deleted first.
        Files.write(new File(dir, "main.js").toPath(),
                ("var w = new java.io.FileWriter('" + new File(dir, "ran.txt") + "'); w.write('ran'); w.close();").getBytes());
        new File(dir, "ran.txt").delete();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_accessibility_services",
                new ComponentName(RuntimeEnvironment.getApplication(), SelectToSpeakService.class).flattenToString());
        // A fixed device id, which the report test expects to find in the posted content.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        Remote.stop(server);
        Project.clear();
    }

    /** A debug project whose one home card "表单" has the given params (and run type). */
    private static String project(String runType, String... params) {
        // The setting-list row's url is the placeholder WEBHOOK, which the report test replaces
        // with the local server address. Its form has one text field named report.
        return "{\"name\":\"Demo\",\"host\":\"http://project.example\",\"showAd\":false,\"debug\":true,"
                + "\"bottomMenus\":[{\"title\":\"首页\",\"type\":\"home\"},{\"title\":\"设置\",\"type\":\"setting\"}],"
                + "\"groups\":[{\"title\":\"常用\",\"methods\":[{\"title\":\"表单\",\"jsFile\":\"main.js\",\"runType\":\"" + runType + "\","
                + "\"settingPage\":{\"params\":[" + String.join(",", params) + "]}}]}],"
                + "\"settingLists\":[{\"title\":\"举报\",\"type\":\"qiwei\",\"url\":\"WEBHOOK\","
                + "\"settingPage\":{\"params\":[{\"type\":\"text\",\"label\":\"内容\",\"name\":\"report\"}]}}]}";
    }

    /** Starts the app on the project and taps the form's home card: the intent the card sends. */
    private Intent openFormFromHome(String json) throws Exception {
        TestApp.writeProject(json);
        Activity script = Robolectric.buildActivity(ScriptActivity.class, TestApp.launch("ScriptActivity")).setup().get();
        ShadowLooper.idleMainLooper();
        ((View) TestApp.findText(script, "表单").getParent()).performClick();
        // Robolectric records the form the click launched rather than starting it, and callers
        // build SettingsActivity from this intent.
        return shadowOf(script).getNextStartedActivity();
    }

    private static Preference find(SettingsActivity activity, String key) {
        return activity.settingsFragment.findPreference(key);
    }

    /** Lays the whole form out at once, so every row is bound, and returns the preference's row. */
    private static View row(SettingsActivity activity, Preference preference) {
        // Drains pending main-thread work first, so the preference screen is fully built before
        // layout.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.settingsFragment.getListView();
        // A 40000 px tall layout keeps every row on screen at once, so none is recycled or left
        // unbound. With a normal height, rows past the first screen would have no view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Maps each child view back to its adapter position and then to its preference,
            // matching by identity.
            if (((androidx.preference.PreferenceGroupAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(row)) == preference) {
                return row;
            }
        }
        // A preference without a bound row fails here, which is how the tests check that each row
        // binds.
        throw new AssertionError("no row for " + preference.getKey());
    }

    @Test
    public void formShowsEveryFieldTypeSavesOnPauseAndRestores() throws Exception {
        Intent form = openFormFromHome(project("buttonSwitch", FIELDS.keySet().toArray(new String[0])));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, form).setup();
        ShadowLooper.idleMainLooper();
        SettingsActivity settings = controller.get();
        assertEquals(View.GONE, settings.findViewById(R.id.progressBar).getVisibility());

        // Each param gives one row of its type (the switch's child row follows the switch); each row binds.
        PreferenceScreen screen = settings.settingsFragment.getPreferenceScreen();
        assertEquals(FIELDS.size() + 1, screen.getPreferenceCount());
        int i = 0;
        for (Class<?> type : FIELDS.values()) {
            assertEquals(type, screen.getPreference(i).getClass());
            assertNotNull(row(settings, screen.getPreference(i)));
            // Skips the switch's child row so the index stays in step with FIELDS. For example,
            // the switch at index 8 sends the following text param to index 10.
            i += type == SwitchPreference.class ? 2 : 1;
        }

        // The user edits the nickname in its dialog, and turns the switch, the slider and the mode.
        View nick = row(settings, find(settings, "nick"));
        // R.id.value is the row's value view. Clicking it opens an edit dialog whose field is
        // android.R.id.edit.
        nick.findViewById(R.id.value).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("小红");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((CompoundButton) ((ViewGroup) row(settings, find(settings, "cg")).findViewById(R.id.checkboxes)).getChildAt(0)).setChecked(true);
        // Clicking the switch row turns it from its default true to off, which store.getBoolean
        // reads back as false after the pause.
        row(settings, find(settings, "sw")).performClick();
        ((SeekBarPreference) find(settings, "dr")).setValue(42);
        ((ListPreference) find(settings, "rd")).setValue("2");
        // a hidden child goes with its switch
        assertFalse(find(settings, "child").isVisible());

        // Pausing is what writes the form's values, and KeyValueStore then reads them without
        // going through the form.
        controller.pause();
        KeyValueStore store = new KeyValueStore(settings);
        assertEquals("小红", store.getString("nick"));
        assertEquals("2", store.getString("rd"));
        assertEquals("123", store.getString("pw"));
        assertFalse(store.getBoolean("sw"));
        // The first instance is fully torn down, so the reopened form must read everything back
        // from storage.
        controller.stop().destroy();

        // Opened again, the form shows what was saved.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, form).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("小红", ((TextView) row(again, find(again, "nick")).findViewById(R.id.value)).getText().toString());
        ViewGroup boxes = row(again, find(again, "cg")).findViewById(R.id.checkboxes);
        // The group's values list [1] and the tap on box 0 together account for both boxes being
        // checked.
        assertTrue(((CompoundButton) boxes.getChildAt(0)).isChecked() && ((CompoundButton) boxes.getChildAt(1)).isChecked());
        assertFalse(((SwitchPreference) find(again, "sw")).isChecked());
        assertEquals(42, ((SeekBarPreference) find(again, "dr")).getValue());
        assertEquals("2", ((ListPreference) find(again, "rd")).getValue());
    }

    @Test
    public void aGroupWithoutValuesAndAFractionalNumberSurviveAPause() throws Exception {
        // A checkbox group without values and a number of 1.5 must still bind their rows and let
        // the pause save. The text field's default is checked to show the save went through.
        Intent form = openFormFromHome(project("buttonSwitch",
                "{\"type\":\"checkboxGroup\",\"label\":\"多选组\",\"name\":\"cg\",\"children\":[\"甲\",\"乙\"]}",
                "{\"type\":\"number\",\"label\":\"数字\",\"name\":\"nb\",\"value\":\"1.5\"}",
                "{\"type\":\"text\",\"label\":\"昵称\",\"name\":\"nick\",\"value\":\"小明\"}"));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, form).setup();
        SettingsActivity settings = controller.get();
        assertNotNull(row(settings, find(settings, "cg")));
        assertNotNull(row(settings, find(settings, "nb")));
        controller.pause();
        assertEquals("小明", new KeyValueStore(settings).getString("nick"));
    }

    @Test
    public void runButtonSavesAndRunsTheMethodScript() throws Exception {
        Intent form = openFormFromHome(project("buttonSwitch", "{\"type\":\"text\",\"label\":\"昵称\",\"name\":\"nick\",\"value\":\"小明\"}"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, form).setup().get();
        ShadowLooper.idleMainLooper();
        // With runType buttonSwitch the run button starts main.js, and the marker file shows that
        // it ran. The assertion after it shows the default nick was saved as well.
        settings.findViewById(R.id.handle).performClick();
        Remote.waitUntil("the method's script", () -> new File(dir, "ran.txt").exists());
        assertEquals("小明", new KeyValueStore(settings).getString("nick"));
    }

    @Test
    public void floatSwitchHandsTheScriptToTheFloatButton() throws Exception {
        Intent form = openFormFromHome(project("floatSwitch", "{\"type\":\"text\",\"label\":\"昵称\",\"name\":\"nick\"}"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, form).setup().get();
        ShadowLooper.idleMainLooper();
        // With floatSwitch the button does not run the script. It shows a toast and hands main.js
        // to the float service instead.
        settings.findViewById(R.id.handle).performClick();
        assertEquals("进入指定页面后，点击悬浮窗按钮运行", ShadowToast.getTextOfLatestToast());
        // Gives a script that was started anyway time to write its marker before checking that no
        // marker exists.
        Thread.sleep(300);
        assertFalse(new File(dir, "ran.txt").exists());
        assertEquals("main.js", FloatService.floatService.getJsFile().getPath());

    }

    @Test
    public void pickedFileAndImagesLandInTheirFields() throws Exception {
        Intent form = openFormFromHome(project("buttonSwitch",
                "{\"type\":\"file\",\"label\":\"文件\",\"name\":\"fl\"}", "{\"type\":\"imagePicker\",\"label\":\"图片\",\"name\":\"ip\",\"max\":3}"));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, form).setup();
        ShadowLooper.idleMainLooper();
        SettingsActivity settings = controller.get();
        // The picked file lives in the scripts folder and is returned as a file Uri, and the field
        // is expected to show its plain path.
        File picked = new File(dir, "accounts.txt");
        Files.write(picked.toPath(), "a".getBytes());

        row(settings, find(settings, "fl")).findViewById(R.id.btn_select).performClick();
        // The select button starts an activity for a result. The test answers that same intent
        // with RESULT_OK and the file Uri, as a picker would.
        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getPath(), ((TextView) row(settings, find(settings, "fl")).findViewById(R.id.file_value)).getText().toString());

        row(settings, find(settings, "ip")).findViewById(R.id.btn_pick).performClick();
        Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The gallery intent asks for any image type.
        assertEquals("image/*", gallery.getType());
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        // The button label counts picked images against the max of 3, so one content Uri gives 1
        // of 3.
        assertEquals("选择图片（1/3）", ((TextView) row(settings, find(settings, "ip")).findViewById(R.id.btn_pick)).getText().toString());

        controller.pause();
        // The picked path reaches storage under fl only once the form is paused.
        assertEquals(picked.getPath(), new KeyValueStore(settings).getString("fl"));
    }

    @Test
    public void reportPostsToTheWebhookOnceInFiveMinutesAndNeedsEveryValue() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        // Local webhook stub on a free port. parseBody places a raw POST body under the postData
        // key, which is kept for the assertions, and every request gets a success JSON reply.
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                Map<String, String> files = new HashMap<>();
                try {
                    session.parseBody(files);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                body.set(files.get("postData"));
                return newFixedLengthResponse(Response.Status.OK, "application/json", "{\"errcode\":0,\"errmsg\":\"ok\"}");
            }
        };
        // true runs the server as a daemon thread, so it cannot keep the JVM alive.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        String webhook = "http://127.0.0.1:" + server.getListeningPort() + "/webhook";
        // The project has no card params; only the setting-list row matters here, with its url
        // swapped for the stub's address.
        TestApp.writeProject(project("buttonSwitch").replace("WEBHOOK", webhook));
        Activity script = Robolectric.buildActivity(ScriptActivity.class, TestApp.launch("ScriptActivity")).setup().get();
        ShadowLooper.idleMainLooper();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) script.findViewById(R.id.script_bottom_navigation)).setSelectedItemId(1);
        ShadowLooper.idleMainLooper();
        RecyclerView rows = script.findViewById(R.id.home_setting_recycler);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1000);
        // Position 0 is the report row, the project's only setting-list entry.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent form = shadowOf(script).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, form).setup().get();
        ShadowLooper.idleMainLooper();
        // A form opened from this row labels its button with the submit text instead of the run
        // text.
        assertEquals("提交", ((TextView) settings.findViewById(R.id.handle)).getText().toString());

        // An empty value is refused before anything is sent.
        settings.findViewById(R.id.handle).performClick();
        // The empty report field is refused with a dialog, and nothing reaches the stub.
        assertEquals("内容不能为空", message(ShadowDialog.getLatestDialog()));

        ((RalravexScriptTextPreference) find(settings, "report")).setText("刷屏\n\"广告\"");
        // The text holds a line break and quotes, so the test can check that both survive JSON
        // encoding into the markdown body.
        settings.findViewById(R.id.handle).performClick();
        // The post completes asynchronously, so the test waits for the success toast before
        // reading the captured body.
        Remote.waitUntil("the report", () -> "消息推送成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = JsonParser.parseString(body.get()).getAsJsonObject();
        assertEquals("markdown", sent.get("msgtype").getAsString());
        String content = sent.getAsJsonObject("markdown").get("content").getAsString();
        assertTrue(content, content.contains("> 内容：刷屏\n\"广告\""));
        // The device line carries the ANDROID_ID set in setUp.
        assertTrue(content, content.contains("> 设备号：a1b2c3"));

        // A second submit straight after the first is refused with the five-minute limit dialog.
        settings.findViewById(R.id.handle).performClick();
        assertEquals("5分钟内只能举报一次", message(ShadowDialog.getLatestDialog()));
    }

    /**
     * Reads the text of a dialog's standard message view.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
