/*
 * Drives the settings tab's update check against a local docs server whose root is a temporary
 * folder. setUp binds the two services, starts the server, opens MainActivity through the launcher
 * and switches to the settings tab. tearDown stops the server and clears the project. Each test
 * writes version.txt with publish, taps the check row through checkForUpdate, and reads the title
 * and message of the dialog that ends the check. The last test instead calls the static check
 * directly, with a fragment that was never attached.
 */
package app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.DocsServer;
import top.ralravex.script.AppTestRunner;
import top.ralravex.script.MainActivity;
import top.ralravex.script.R;
import top.ralravex.script.Remote;
import top.ralravex.script.TestApp;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/** The update check of the settings tab reads version.txt from the docs host (the app is 1.0). */
@RunWith(AppTestRunner.class)
public class UpdateCheckTest {
    /**
     * The server's document root; the rule makes a fresh folder for each test, so a file published
     * in one test is gone in the next.
     */
    @Rule
    public TemporaryFolder docs = new TemporaryFolder();
    private DocsServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the bindings made at launch already get the
        // services' real binders.
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        // Port 0 takes any free port, and Remote.start sets the hosts property to that loopback
        // address.
        server = Remote.start(new DocsServer(docs.getRoot(), 0));
        main = Robolectric.buildActivity(MainActivity.class, TestApp.launch(null)).setup().get();
        // The second bottom item is the settings page, as eachTabShowsItsPage in MainActivityTest
        // confirms.
        main.findViewById(R.id.home_bottom_navigation_item_2).performClick();
        // Lets the fragment transaction run, so the "检查更新" row exists before any test looks for
        // it.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // Remote.stop clears the hosts property even when the server is null.
        Remote.stop(server);
        Project.clear();
    }

    private void publish(String firstLine) throws Exception {
        // The check fetches this path under the server's root; only the given line is written,
        // ended by a newline.
        File file = new File(docs.getRoot(), "assets/apk/version.txt");
        // Creates assets/apk on the first publish; later calls in the same test overwrite the
        // file.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (firstLine + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Taps the "检查更新" row and returns the dialog that ends the check. */
    private AlertDialog checkForUpdate() throws Exception {
        TestApp.clickable(TestApp.findText(main, "检查更新")).performClick();
        // The progress dialog shown while the request runs, kept so the wait can tell it apart
        // from the result dialog.
        Dialog waiting = ShadowDialog.getLatestDialog();
        // Both conditions are needed: without the second one, the cast below could pick up the
        // waiting dialog itself once it is dismissed.
        Remote.waitUntil("the check", () -> !waiting.isShowing() && ShadowDialog.getLatestDialog() != waiting);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionFileOffersTheDownload() throws Exception {
        // The v1.2.3 in the file name becomes "最新版本: 1.2.3", and that is newer than the app's 1.0.
        String apk = "https://doc.scripthub.example/assets/apk/v1.2.3-release.apk";
        publish(apk);
        AlertDialog offer = checkForUpdate();
        assertEquals("发现新版本", title(offer));
        assertEquals("当前版本: 1.0\n最新版本: 1.2.3\n\n是否立即下载更新？", message(offer));

        // The positive button must open the very URL from the file in a VIEW intent.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(apk, download.getDataString());
    }

    @Test
    public void versionFileThatOffersNothing() throws Exception {
        // 1.0.0 counts as the same version as 1.0, so nothing is offered.
        publish("https://doc.scripthub.example/assets/apk/v1.0.0-release.apk");
        assertEquals("当前已是最新版本，无需更新", message(checkForUpdate()));
        // A line with no v-prefixed version in it gives the format error rather than a comparison.
        publish("app-latest.apk");
        assertEquals("版本信息格式错误", message(checkForUpdate()));
        // With the file deleted, the server answers 404, and the dialog reports that status code.
        new File(docs.getRoot(), "assets/apk/version.txt").delete();
        assertEquals("检查更新失败: HTTP 404", message(checkForUpdate()));
    }

    @Test
    public void aCheckThatOutlivesItsScreenEndsQuietly() throws Exception {
        // The test has no assertion: it passes when the static check returns without throwing for
        // a fragment that has no activity.
        publish("https://doc.scripthub.example/assets/apk/v1.2.3-release.apk");
        // The user left the settings tab while the check waited: its fragment has no activity now.
        SettingsFragment.checkForUpdate(new SettingsFragment(), new AlertDialog.Builder(main).create());
    }

    /**
     * AppCompat's AlertDialog keeps its title in a view with AppCompat's own alertTitle id, not an
     * android one.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
