/*
 * Opens ScriptActivity from the intent the launcher produces with goto, on a project written in
 * setUp. A loopback server answers the project's config API with one download link. start() waits
 * until that link is stored before building the activity, so the drawer can show it. One test
 * walks the drawer: device row, permission switches, overlay screen, download button and closing
 * scrim. The other selects each bottom menu and checks what its page shows.
 */
package top.ralravex.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

import fi.iki.elonen.NanoHTTPD;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/** ScriptActivity started with goto on a project made here: its drawer and its bottom pages. */
@RunWith(AppTestRunner.class)
public class ScriptActivityTest {
    /**
     * The three bottomMenus give three tabs; the one group gives "常用" with its "签到" card; of the
     * two settingLists entries the hidden one is dropped, leaving one.
     */
    private static final String PROJECT = "{\"name\":\"Demo\",\"host\":\"http://project.example\",\"showAd\":false,"
            + "\"apis\":[{\"type\":\"config\",\"url\":\"/config\"}],"
            + "\"bottomMenus\":[{\"title\":\"首页\",\"type\":\"home\"},{\"title\":\"话术\",\"type\":\"speech\"},{\"title\":\"设置\",\"type\":\"setting\"}],"
            + "\"groups\":[{\"title\":\"常用\",\"methods\":[{\"title\":\"签到\",\"jsFile\":\"main.js\"}]}],"
            + "\"settingLists\":[{\"title\":\"公告\",\"type\":\"notice\",\"file\":\"n.html\"},{\"title\":\"隐藏\",\"type\":\"notice\",\"hidden\":true}]}";

    private NanoHTTPD server;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, as in the other tests, so its launch-time binding
        // gets the real binders.
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        // Written before launch, because the launcher reads the project when it starts.
        TestApp.writeProject(PROJECT);
        // The project's config api: the download links the drawer lists.
        server = Remote.start(new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(Response.Status.OK, "application/json",
                        "{\"code\":0,\"data\":{\"download\":{\"安卓版\":\"http://dl.example/app.apk\"}}}");
            }
        });
    }

    @After
    public void tearDown() {
        Remote.stop(server);
        Project.clear();
    }

    private Activity start() throws Exception {
        // The launcher's run is what requests the remote config.
        Intent next = TestApp.launch("ScriptActivity");
        // Building only once "download" is stored means the drawer's download buttons come from
        // this server's answer.
        Remote.waitUntil("remote config", () -> ScriptUtils.getConfigValue(RuntimeEnvironment.getApplication(), "download") != null);
        Activity script = Robolectric.buildActivity(ScriptActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return script;
    }

    @Test
    public void drawerShowsDevicePermissionsAndDownloadsAndCloses() throws Exception {
        // The accessibility service is on, overlays are not.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_accessibility_services",
                new ComponentName(RuntimeEnvironment.getApplication(), SelectToSpeakService.class).flattenToString());
        // Overlays are denied, so the overlay row must start unchecked.
        ShadowSettings.setCanDrawOverlays(false);
        Activity script = start();
        View menu = script.findViewById(R.id.menu);
        assertEquals(View.GONE, menu.getVisibility());

        navButton(script.findViewById(R.id.script_toolbar)).performClick();
        // One second lets the opening animation finish before the visibility check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestApp.print(script);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(((TextView) script.findViewById(R.id.android_id_text)).getText().toString().startsWith("设备ID："));
        ListView rows = script.findViewById(R.id.script_nav_menu);
        // Three permission rows. Row 0 is checked because the secure setting lists an enabled
        // accessibility service; row 1 is not, since overlays are denied.
        assertEquals(3, rows.getAdapter().getCount());
        assertTrue(row(rows, 0).isChecked());
        assertTrue(!row(rows, 1).isChecked());

        // The overlay row sends the user to the system's overlay screen.
        SwitchMaterial overlay = row(rows, 1);
        // Pressed before setChecked, so the change counts as a user's touch and opens the overlay
        // screen; the row is a fresh view from the adapter.
        overlay.setPressed(true);
        overlay.setChecked(true);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(script).getNextStartedActivity().getAction());

        // The download row opens the link from the remote config in a browser.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://dl.example/app.apk"));
        // Gives the package manager an activity for the link, as a device with a browser would
        // have, so the VIEW intent resolves.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        shadowOf(script.getPackageManager()).addResolveInfoForIntent(view, browser);
        LinearLayout downloads = script.findViewById(R.id.download_btns);
        assertEquals("安卓版", ((TextView) downloads.getChildAt(0)).getText().toString());
        downloads.getChildAt(0).performClick();
        // Only the data URI is compared; the started intent is the app's own.
        assertEquals(view.getData(), shadowOf(script).getNextStartedActivity().getData());

        // The scrim closes the panel again.
        script.findViewById(R.id.menu_box).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, menu.getVisibility());
        // Closing hides the scrim along with the panel.
        assertEquals(View.GONE, script.findViewById(R.id.menu_box).getVisibility());
    }

    @Test
    public void eachBottomPageShowsItsContent() throws Exception {
        Activity script = start();
        BottomNavigationView nav = script.findViewById(R.id.script_bottom_navigation);
        assertEquals(3, nav.getMenu().size());
        // home: the groups and their cards
        assertNotNull(TestApp.findText(script, "常用"));
        assertNotNull(TestApp.findText(script, "签到"));

        // The items' ids match their positions here: 1 is the second menu, 话术, whose page holds
        // the topic views.
        nav.setSelectedItemId(1);
        ShadowLooper.idleMainLooper();
        assertNotNull(script.findViewById(R.id.add_topic));
        assertNotNull(script.findViewById(R.id.topic_list_view));

        // Id 2 is the third menu, 设置, whose list is the settings recycler.
        nav.setSelectedItemId(2);
        ShadowLooper.idleMainLooper();
        RecyclerView settings = script.findViewById(R.id.home_setting_recycler);
        // hidden entries never reach the list
        assertEquals(1, settings.getAdapter().getItemCount());
        TestApp.print(script);
        assertNotNull(TestApp.findText(script, "公告"));
    }

    /**
     * The first ImageButton child is taken as the navigation button.
     */
    private static ImageButton navButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("toolbar has no navigation button");
    }

    private static SwitchMaterial row(ListView rows, int position) {
        // Builds the row through the adapter with no recycled view, so it works even for rows the
        // ListView has not laid out.
        View row = rows.getAdapter().getView(position, null, rows);
        return row.findViewById(R.id.switch_toggle);
    }
}
