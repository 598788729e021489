package top.ralravex.script;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

@RunWith(AppTestRunner.class)
public class H4ExploreTest {
    static final String PROJECT = "{\"name\":\"Demo\",\"host\":\"http://127.0.0.1:9\",\"showAd\":false,\"debug\":true,\"icon\":\"icon.png\",\"head\":\"icon.png\","
            + "\"bottomMenus\":[{\"title\":\"首页\",\"type\":\"home\",\"banner\":\"icon.png\",\"icon\":\"icon.png\"},{\"title\":\"话术\",\"type\":\"speech\",\"icon\":\"icon.png\"},{\"title\":\"设置\",\"type\":\"setting\",\"icon\":\"icon.png\"}],"
            + "\"groups\":[{\"title\":\"G1\",\"methods\":[{\"title\":\"Run\",\"icon\":\"icon.png\",\"jsFile\":\"main.js\",\"columns\":12},"
            + "{\"title\":\"Form\",\"icon\":\"icon.png\",\"jsFile\":\"main.js\",\"columns\":12,\"settingPage\":{\"params\":[{\"type\":\"text\",\"label\":\"T\",\"name\":\"t\",\"value\":\"v\"}]}}]}],"
            + "\"settingLists\":[{\"title\":\"统计\",\"type\":\"statistics\",\"jsFile\":\"stat.js\",\"icon\":\"icon.png\"},{\"title\":\"公告\",\"type\":\"notice\",\"file\":\"n.html\",\"icon\":\"icon.png\"}]}";

    @Before
    public void setUp() throws Exception {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        TestApp.writeProject(PROJECT);
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(ScriptUtils.folderName);
        Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "icon.png"))) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        Project.clear();
    }

    @Test
    public void explore() throws Exception {
        Intent next = TestApp.launch("ScriptActivity");
        Activity script = Robolectric.buildActivity(ScriptActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        TestApp.print(script);
        BottomNavigationView nav = script.findViewById(R.id.script_bottom_navigation);
        nav.setSelectedItemId(1);
        ShadowLooper.idleMainLooper();
        TestApp.print(script);
        nav.setSelectedItemId(2);
        ShadowLooper.idleMainLooper();
        TestApp.print(script);
    }
}
