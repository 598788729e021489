/*
 * Runs the manifest's launcher through TestApp.launch and checks where it hands over. With no goto
 * extra it goes to MainActivity. With goto set to ScriptActivity it goes there, using a project
 * written beforehand with writeProject. A third test shows the launch reporting a config API that
 * answers with HTML. Each test prints the screen it reaches, and tearDown clears the project so
 * the next test reads its own.
 */
package top.ralravex.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import fi.iki.elonen.NanoHTTPD;

import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/**
 * Starts the app as Android does: the manifest's launcher activity, then whatever it hands over to.
 * Each test prints the screen it reaches (the README's start command runs this class).
 */
@RunWith(AppTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() {
        // Android binds a local service by creating it; Robolectric only does what it is told.
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
    }

    @After
    public void tearDown() {
        Project.clear();
    }

    /**
     * A null goto leaves the extra out, so the launcher takes its default route.
     */
    @Test
    public void launcherReachesMainActivity() throws Exception {
        Intent next = TestApp.launch(null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        TestApp.print(main);
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        // The home has four bottom tabs.
        assertEquals(4, nav.getMenu().size());
        // After setup a page must already be in the container, without any tab having been tapped.
        assertNotNull(((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void gotoExtraReachesScriptActivity() throws Exception {
        // The name becomes the toolbar title and the two bottomMenus become two navigation items,
        // as checked below.
        TestApp.writeProject("{\"name\":\"Demo\",\"host\":\"http://127.0.0.1:9\",\"showAd\":false,"
                + "\"bottomMenus\":[{\"title\":\"首页\",\"type\":\"home\"},{\"title\":\"设置\",\"type\":\"setting\"}]}");
        Intent next = TestApp.launch("ScriptActivity");
        assertEquals(ScriptActivity.class.getName(), next.getComponent().getClassName());

        Activity script = Robolectric.buildActivity(ScriptActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        TestApp.print(script);
        assertEquals("Demo", ((Toolbar) script.findViewById(R.id.script_toolbar)).getTitle().toString());
        assertEquals(2, ((BottomNavigationView) script.findViewById(R.id.script_bottom_navigation)).getMenu().size());
        assertNotNull(((AppCompatActivity) script).getSupportFragmentManager().findFragmentById(R.id.script_fragment_container));
    }

    @Test
    public void aConfigPageThatIsNoJsonIsReportedAtTheStart() throws Exception {
        // Port 0 picks a free port; every request, whatever its path, gets the same HTML page.
        NanoHTTPD config = Remote.start(new NanoHTTPD(0) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(Response.Status.OK, NanoHTTPD.MIME_HTML, "<html>error</html>");
            }
        });
        // The finally block clears the hosts property and stops the server even when the wait
        // times out.
        try {
            // The config api's /config is requested from this server, and its HTML body is not the
            // JSON the app expects.
            TestApp.writeProject("{\"name\":\"Demo\",\"showAd\":false,\"host\":\"http://127.0.0.1:" + config.getListeningPort() + "\","
                    + "\"apis\":[{\"type\":\"config\",\"url\":\"/config\"}],\"bottomMenus\":[{\"title\":\"首页\",\"type\":\"home\"}]}");
            // No ScriptActivity is built: the error toast comes from work that the launch itself
            // starts.
            TestApp.launch("ScriptActivity");
            // Polls for up to 15 seconds, running the main looper, since the request ends on a
            // background thread that posts back.
            Remote.waitUntil("the config's error", () -> "配置接口请求失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Remote.stop(config);
        }
    }
}
