/*
 * Builds MainActivity through the launcher in setUp and keeps its controller for the recreate
 * test. The helpers do what a user would do. openDrawer taps the toolbar's navigation button.
 * drawerSwitch finds a row's switch by its label, and tap presses and clicks it. startedServices
 * drains the queue of started services so each check sees only new ones. The tests cover the
 * develop switch, the permission switches and their system screens or consent result, the page
 * behind each tab, and one files page after recreation.
 */
package top.ralravex.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ui.fragment.AccountFragment;
import app.ui.fragment.ProjectFilesFragment;
import app.ui.main.SettingsFragment;
import app.ui.main.WebViewFragment;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.HttpServerService;
import top.ralravex.script.service.MediaProjectionService;
import top.ralravex.script.service.SocketServerService;

/** The runner's home as the launcher opens it: the drawer with its switches, and the four tabs. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {
    /**
     * Kept, not only the activity, because recreatedHomeKeepsOneFilesPage needs
     * controller.recreate().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Must run before the activity is built, because launch binds SocketServerService; the
        // non-null socketService checked later depends on it.
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        controller = Robolectric.buildActivity(MainActivity.class, TestApp.launch(null)).setup();
        main = controller.get();
        // Drains work the launch posted, so tests start from a settled screen.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        Project.clear();
    }

    /** Opens the drawer with the toolbar's navigation button, as the user does. */
    private View openDrawer() {
        // Clicks every ImageButton child, not only the first; the navigation button is one of
        // them.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        // R.id.menu is the drawer panel whose visibility the tests check.
        return main.findViewById(R.id.menu);
    }

    /** The switch of the drawer row with this label. */
    private CompoundButton drawerSwitch(int label) {
        // Only rows already laid out as ListView children are searched; a label outside them ends
        // in the AssertionError below.
        ListView rows = main.findViewById(R.id.nav_menu);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // findText needs the row visible and its text equal to the whole label.
            if (TestApp.findText(rows.getChildAt(i), main.getString(label)) != null) {
                return rows.getChildAt(i).findViewById(R.id.switch_toggle);
            }
        }
        throw new AssertionError("no drawer row " + main.getString(label));
    }

    /** A finger on the switch: the handler acts on pressed switches only. */
    private static void tap(CompoundButton button) {
        // Pressed is cleared afterwards, so the switch is not left looking touched for a later
        // programmatic change.
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
        ShadowLooper.idleMainLooper();
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    /** The services started since the last call, by class name. */
    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so the loop empties the queue and
        // ends on null.
        for (Intent next = shadowOf(main).getNextStartedService(); next != null; next = shadowOf(main).getNextStartedService()) {
            started.add(next.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void developSwitchStartsAndStopsTheSocketServer() {
        // The HTTP server starts with the home.
        assertTrue(startedServices().contains(HttpServerService.class.getName()));
        // Set before the drawer opens; the panel's device row must show this value, and the copy
        // button must copy it without the label.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        View panel = openDrawer();
        TestApp.print(main);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("设备ID：a1b2c3d4e5f60718", text(panel, R.id.android_id));
        panel.findViewById(R.id.btn_menu_device_copy).performClick();
        assertEquals("a1b2c3d4e5f60718", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("局域网IP：" + ScriptUtils.getLocalIp(), text(panel, R.id.android_ip));
        assertEquals("分辨率：" + ScriptUtils.getWidth() + " * " + ScriptUtils.getHeight(), text(panel, R.id.android_px));
        assertEquals("安卓版本：" + Build.VERSION.RELEASE, text(panel, R.id.android_version));
        // Bound at launch: the real service answered the connection.
        assertNotNull(main.serviceState.socketService);

        // The HTTP server's start was drained above, so the first tap must start exactly one
        // service, SocketServerService.
        tap(drawerSwitch(R.string.menu_develop));
        assertEquals(List.of(SocketServerService.class.getName()), startedServices());
        // The second tap turns the switch off again, which stops the same service.
        tap(drawerSwitch(R.string.menu_develop));
        assertEquals(SocketServerService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());

        // The scrim slides the drawer away.
        main.findViewById(R.id.menu_box).performClick();
        // 600 ms lets the closing slide finish before the panel reports GONE.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void permissionSwitchesOpenTheirSettingsAndScreenCaptureAsksConsent() {
        openDrawer();
        tap(drawerSwitch(R.string.menu_accessibility));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        tap(drawerSwitch(R.string.menu_float));
        Intent overlay = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay screen is opened for this app's own package URI.
        assertEquals("package:" + main.getPackageName(), overlay.getDataString());

        CompoundButton capture = drawerSwitch(R.string.menu_image_color);
        tap(capture);
        // Screen capture asks for consent through startActivityForResult, not through a settings
        // screen.
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertNotNull(consent);
        // Granted: the consent goes to MediaProjectionService and the switch stays on.
        startedServices();
        // Feeds RESULT_OK back as if the user had accepted the consent dialog.
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, new Intent());
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(MediaProjectionService.class.getName(), service.getComponent().getClassName());
        // The default 0 differs from RESULT_OK (-1), so a missing extra fails this check.
        assertEquals(Activity.RESULT_OK, service.getIntExtra("resultCode", 0));
        assertTrue(capture.isChecked());
    }

    @Test
    public void eachTabShowsItsPage() {
        // Tabs and pages pair by index; the files tab comes last, so the loop ends back on the
        // start page.
        int[] tabs = {R.id.home_bottom_navigation_item_2, R.id.home_bottom_navigation_item_3, R.id.home_bottom_navigation_item_4,
                R.id.home_bottom_navigation_item_1};
        Class<?>[] pages = {SettingsFragment.class, WebViewFragment.class, AccountFragment.class, ProjectFilesFragment.class};
        // The files page is shown at launch, before any tab is clicked.
        assertEquals(ProjectFilesFragment.class, page().getClass());
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(pages[i], page().getClass());
        }
    }

    @Test
    public void recreatedHomeKeepsOneFilesPage() {
        // Recreation restores saved fragments; if onCreate added another files page, the count
        // below would be 2.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        FragmentActivity recreated = controller.get();
        // Counts every fragment in the container, since findFragmentById alone would hide a
        // duplicate.
        long pages = recreated.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fragment_container).count();
        assertEquals(1, pages);
    }

    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
