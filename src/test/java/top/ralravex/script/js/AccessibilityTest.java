/*
 * Drives the app's accessibility bridge from scripts against the app's own main screen. setUp
 * starts the app with overlays allowed. turnOnAccessibility then enables, creates and connects the
 * service and gives it the main window's node tree; any test that looks up nodes must call it
 * first. The tests run scripts through ScriptRun and read the console to check selection,
 * clicking, tree dumps and selector filters. One test checks that a long press on the float button
 * writes a node dump file. tearDown stops scripts, unbinds the service and destroys the float
 * service so the next test starts clean.
 */
package top.ralravex.script.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.TextView;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.R;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;

/**
 * The accessibility service reads the app's own main screen (the device's screen here): scripts
 * select nodes, click them and dump the tree.
 */
@RunWith(AppTestRunner.class)
public class AccessibilityTest {
    private Activity main;
    private SelectToSpeakService service;

    @Before
    public void setUp() throws Exception {
        // Overlays allowed, so the main screen binds the float button to itself.
        ShadowSettings.setCanDrawOverlays(true);
        // Drops a static float service reference left by an earlier test before the app starts
        // again.
        FloatService.floatService = null;
        main = ScriptRun.startApp();
    }

    @After
    public void tearDown() {
        ScriptRun.stopAll();
        // service is set only by turnOnAccessibility, so tests that never turn it on skip the
        // unbind.
        if (service != null) {
            service.onUnbind(new Intent());
        }
        if (FloatService.floatService != null) {
            FloatService.floatService.onDestroy();
        }
        Project.clear();
    }

    /** What Android does when the user turns the service on: enable, create, connect; its screen is main's window. */
    private void turnOnAccessibility() {
        // Puts the service's flattened component name in the enabled-services setting, as the
        // system does when the user turns it on.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(main, SelectToSpeakService.class).flattenToString());
        service = Robolectric.setupService(SelectToSpeakService.class);
        // onServiceConnected is protected in AccessibilityService, so the test calls it by
        // reflection.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        View decor = main.getWindow().getDecorView();
        // The window manager shows the activity's window (Robolectric leaves it hidden).
        decor.getViewRootImpl().dispatchAppVisibility(true);
        // Idling the main looper for 100 ms lets the visibility change and layout run before the
        // tree is taken, so the bounds the tests check are laid out.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AccessibilityNodeInfo root = decor.createAccessibilityNodeInfo();
        // Lets this node and the nodes reached from it be queried from the app's own process
        // instead of through a system connection.
        root.setQueryFromAppProcessEnabled(decor, true);
        shadowOf(service).setRootInActiveWindow(root);
        // The window's root is fetched through the same connection, as the system fetches it.
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        window.setConnectionId(root.getConnectionId());
        window.setId(root.getWindowId());
        shadowOf(service).setWindows(Collections.singletonList(window));
    }

    @Test
    public void scriptSelectsANodeByTextAndClicksIt() throws Exception {
        turnOnAccessibility();
        // 16 is the integer value of AccessibilityNodeInfo.ACTION_CLICK. The script finds the node
        // by its text and prints its view id and whether the click was accepted.
        ScriptRun.run(main, "click.js", "var node = UiSelector().text('导入工程').findOne().getAccessibilityNodeInfo();\n"
                + "console.log('found ' + node.getViewIdResourceName() + ' clicked ' + node.performAction(16));\n");
        assertTrue(ScriptRun.console(), ScriptRun.consoleHas("found com.android.ralravex.script:id/project_import clicked true"));
        // The click on the import button must have launched the open-document picker, which the
        // shadow records as the next activity started for a result.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void scriptReadsTheNodeTreeOnlyWhileTheServiceRuns() throws Exception {
        // The same script runs twice. With the service off, the tree and findOne are both null.
        // After the service is turned on, both return data.
        String script = "var tree = ralravexScript.getAllAccessibilityNodeInfo(true, ['text', 'boundsInScreen', 'children']);\n"
                + "console.log('enabled ' + access.isAccessibilityServiceEnabled() + ' tree ' + JSON.stringify(tree) + ' one ' + UiSelector().findOne());\n";
        ScriptRun.run(main, "off.js", script);
        assertTrue(ScriptRun.console(), ScriptRun.consoleHas("enabled false tree null one null"));

        turnOnAccessibility();
        ScriptRun.run(main, "on.js", script + "console.log('fields ' + ralravexScript.getNodeFields().length);\n"
                + "var node = tree.nodes[0]; console.log('node ' + node.boundsInScreen.hasOwnProperty('left') + ' ' + node + ' ' + tree.nodes.map(String).length);\n");
        String out = ScriptRun.console();
        // The root node covers a 320 by 470 screen at the origin. Only the requested fields
        // appear, in the requested order, and bounds are given as left, top, width and height.
        assertTrue(out, out.contains("enabled true tree {\"nodes\":[{\"text\":null,\"boundsInScreen\":{\"left\":0,\"top\":0,\"width\":320,\"height\":470},\"children\":"));
        // A leaf node has no children key at all, as the import button's entry shows.
        assertTrue(out, out.contains("{\"text\":\"导入工程\",\"boundsInScreen\":{\"left\":86,\"top\":113,\"width\":70,\"height\":61}}"));
        // getNodeFields lists 28 field names.
        assertTrue(out, out.contains("fields 28"));
        // Each node in the tree is a plain script object: its bounds have a left key, it prints as
        // [object Object], and the node list can be mapped through String.
        assertTrue(out, out.contains("node true [object Object] "));
    }

    @Test
    public void selectorConditionsNarrowTheNodes() throws Exception {
        turnOnAccessibility();
        // ids maps each result to its view id resource name and joins them with commas, so the
        // expected strings follow the order find returns.
        ScriptRun.run(main, "select.js", "function ids(list) { return list.map(function (o) { return o.getAccessibilityNodeInfo().getViewIdResourceName(); }).join(','); }\n"
                + "console.log('contains ' + ids(UiSelector().textContains('工程').find()));\n"
                + "console.log('id ' + ids([UiSelector().id('com.android.ralravex.script:id/project_export').findOne()]));\n"
                + "console.log('regex ' + ids(UiSelector().textMatches(/^导.工程$/).clickable(true).find()));\n"
                + "console.log('filter ' + ids(UiSelector().className('android.widget.Button')"
                + ".filter(function (o) { return String(o.getAccessibilityNodeInfo().getText()) == '运行工程'; }).find()));\n"
                + "console.log('none ' + UiSelector().text('导入').findOne() + ' ' + UiSelector().desc('x').exists());\n"
                // A selector asked once whether a node exists still finds them all, and as often as asked.
                + "var again = UiSelector().textContains('工程'); again.exists();\n"
                + "console.log('again ' + again.find().length + ' ' + again.find().length);\n");
        String out = ScriptRun.console();
        // textContains on the shared word matches five nodes, in this order.
        assertTrue(out, out.contains("contains com.android.ralravex.script:id/project_package_export,com.android.ralravex.script:id/project_import,"
                + "com.android.ralravex.script:id/project_export,com.android.ralravex.script:id/project_pack,com.android.ralravex.script:id/project_files_h_top_layout"));
        assertTrue(out, out.contains("id com.android.ralravex.script:id/project_export"));
        // The regex allows exactly one character between its ends, and clickable(true) narrows the
        // matches to the import and export buttons.
        assertTrue(out, out.contains("regex com.android.ralravex.script:id/project_import,com.android.ralravex.script:id/project_export"));
        // filter keeps only the Button whose text equals the given string, which is
        // project_package_export.
        assertTrue(out, out.contains("filter com.android.ralravex.script:id/project_package_export"));
        // A selector that matches nothing gives null from findOne and false from exists.
        assertTrue(out, out.contains("none null false"));
        // Both later find calls still return all five nodes, so calling exists first does not use
        // the selector up.
        assertTrue(out, out.contains("again 5 5"));
    }

    @Test
    public void longPressOnTheFloatButtonWritesTheScreenNodesToALog() throws Exception {
        turnOnAccessibility();
        // ScriptRun.window finds the overlay window that holds the float button.
        View button = ScriptRun.window(R.id.start).findViewById(R.id.start);
        long down = SystemClock.uptimeMillis();
        // The up event's time is 2500 ms after the down event's, so the gesture counts as the long
        // press this test is named for and not as a tap.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 2500, MotionEvent.ACTION_UP, 0, 0, 0));
        // Only files starting with uiElement- in the storage folder's log directory count, and
        // exactly one must have been written.
        File[] logs = new File(ScriptUtils.getStorageDir(), "log").listFiles((dir, name) -> name.startsWith("uiElement-"));
        assertEquals(1, logs.length);
        String dump = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(dump, dump.startsWith("-----控件截取开始-----\n") && dump.contains("text: 导入工程"));
        // The dialog that confirms the dump is the latest dialog shown.
        assertEquals("控件截取成功，上传日志即可~", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
