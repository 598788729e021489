package top.ralravex.script;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import top.ralravex.script.func.KeyValueStore;
import top.ralravex.script.project.Project;
import top.ralravex.script.scriptActivity.SettingsActivity;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

@RunWith(AppTestRunner.class)
public class H4FormExploreTest {
    static final String P = "{\"name\":\"Demo\",\"host\":\"http://127.0.0.1:9\",\"showAd\":false,\"debug\":true,"
            + "\"bottomMenus\":[{\"title\":\"首页\",\"type\":\"home\"}],"
            + "\"groups\":[{\"title\":\"G1\",\"methods\":[{\"title\":\"Form\",\"jsFile\":\"main.js\",\"settingPage\":{\"params\":["
            + "{\"type\":\"checkboxGroup\",\"label\":\"CG\",\"name\":\"cg\",\"children\":[\"a\",\"b\"]},"
            + "{\"type\":\"checkbox\",\"label\":\"CB\",\"name\":\"cb\",\"options\":[{\"label\":\"x\",\"value\":\"1\",\"selected\":true},{\"label\":\"y\",\"value\":\"2\"}]},"
            + "{\"type\":\"digit\",\"label\":\"DG\",\"name\":\"dg\",\"value\":\"3\"},"
            + "{\"type\":\"number\",\"label\":\"NB\",\"name\":\"nb\",\"value\":\"4\"},"
            + "{\"type\":\"digitRange\",\"label\":\"DR\",\"name\":\"dr\",\"value\":\"5\"},"
            + "{\"type\":\"numberRange\",\"label\":\"NR\",\"name\":\"nr\",\"value\":\"6\"},"
            + "{\"type\":\"radio\",\"label\":\"RD\",\"name\":\"rd\",\"value\":\"1\",\"options\":[{\"label\":\"x\",\"value\":\"1\"},{\"label\":\"y\",\"value\":\"2\"}]},"
            + "{\"type\":\"select\",\"label\":\"SL\",\"name\":\"sl\",\"options\":[{\"label\":\"x\",\"value\":\"1\"}]},"
            + "{\"type\":\"switch\",\"label\":\"SW\",\"name\":\"sw\",\"value\":\"true\",\"childrenParams\":[{\"type\":\"text\",\"label\":\"child\",\"name\":\"ch\"}]},"
            + "{\"type\":\"text\",\"label\":\"TX\",\"name\":\"tx\",\"value\":\"hello\"},"
            + "{\"type\":\"textArea\",\"label\":\"TA\",\"name\":\"ta\",\"value\":\"l1\"},"
            + "{\"type\":\"file\",\"label\":\"FL\",\"name\":\"fl\"},"
            + "{\"type\":\"notice\",\"title\":\"NOTICE\"},"
            + "{\"type\":\"password\",\"label\":\"PW\",\"name\":\"pw\",\"value\":\"sec\"},"
            + "{\"type\":\"datePicker\",\"label\":\"DP\",\"name\":\"dp\",\"value\":\"2024-01-02\"},"
            + "{\"type\":\"timePicker\",\"label\":\"TP\",\"name\":\"tp\",\"value\":\"10:20\"},"
            + "{\"type\":\"divider\",\"label\":\"DV\"},"
            + "{\"type\":\"rangeText\",\"label\":\"RT\",\"name\":\"rt\",\"minValue\":\"1\",\"maxValue\":\"9\"},"
            + "{\"type\":\"imagePicker\",\"label\":\"IP\",\"name\":\"ip\"}"
            + "]}}]}]}";

    @Before
    public void setUp() throws Exception {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        TestApp.writeProject(P);
    }

    @After
    public void tearDown() {
        Project.clear();
    }

    @Test
    public void explore() throws Exception {
        TestApp.launch("ScriptActivity");
        Intent intent = new Intent().putExtra("groupIndex", 0).putExtra("index", 0).putExtra("type", "home");
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        SettingsActivity a = c.get();
        TestApp.print(a);
        PreferenceScreen s = a.settingsFragment.getPreferenceScreen();
        for (int i = 0; i < s.getPreferenceCount(); i++) {
            Preference p = s.getPreference(i);
            System.out.println("PREF " + p.getClass().getSimpleName() + " " + p.getKey() + " " + p.getTitle() + " / " + p.getSummary());
        }
        c.pause();
        ShadowLooper.idleMainLooper();
        KeyValueStore kv = new KeyValueStore(a);
        for (String k : new String[]{"tx", "ta", "dg", "nb", "rd", "pw", "dp", "tp", "rt", "fl"}) System.out.println("KV " + k + "=" + kv.getString(k));
    }
}
