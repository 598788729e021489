/*
 * Checks MainActivity's first tab, which lists the folder returned by ScriptUtils.getStorageDir.
 * It covers what each row shows, opening folders and going back up, the run buttons, import and
 * export through the system document picker, and packaging that needs login and membership. Each
 * test writes its files and project before calling startMain, so the list is built with them. The
 * row helper idles and then scans the ListView's laid-out children for a given text. tearDown
 * stops any server, logs out and clears Project.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.coroutine.AccountUtils;
import standin.AccountServer;
import top.ralravex.script.AppTestRunner;
import top.ralravex.script.MainActivity;
import top.ralravex.script.R;
import top.ralravex.script.Remote;
import top.ralravex.script.SplashActivity;
import top.ralravex.script.TestApp;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/** The home's first tab: the storage folder, its rows, and the project's buttons. */
@RunWith(AppTestRunner.class)
public class ProjectFilesFragmentTest {
    private Intent toMain;
    private File root;
    private MainActivity main;
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        toMain = TestApp.launch(null);
        root = new File(ScriptUtils.getStorageDir());
    }

    @After
    public void tearDown() {
        // Only the packaging test starts a server. In the other tests server is still null when it
        // reaches this call.
        Remote.stop(server);
        AccountUtils.logout(RuntimeEnvironment.getApplication());
        Project.clear();
    }

    /**
     * Each test calls this after writing its files, so the first listing already includes them.
     */
    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Creates missing parent folders first, so nested paths such as demo/main.js can be written.
     * An existing file is overwritten.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The row of the files list showing this name. */
    private View row(String name) {
        // Idles so a refresh posted by a click or an activity result has landed. Only laid-out
        // children are scanned, so a row scrolled out of view returns null just as a hidden one
        // does.
        ShadowLooper.idleMainLooper();
        ListView list = main.findViewById(R.id.project_files_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestApp.findText(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        // Null rather than an exception when nothing matches, which the hidden cache-file
        // assertion relies on.
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheStorageFolderAndOpensAFolder() throws Exception {
        File demo = new File(root, "demo");
        // 2048 bytes make the folder row read "1 files | 2.00 KB" (2048 / 1024 = 2.00) and the
        // file row inside it "2.00 KB".
        write(new File(demo, "main.js"), "x".repeat(2048));
        write(new File(root, "@ralravexScript.cache"), "hidden");
        new File(root, "empty").mkdirs();
        startMain();
        TestApp.print(main);

        View folder = row("demo");
        assertEquals("1 files | 2.00 KB", text(folder, R.id.file_info));
        // The time column formats the folder's own lastModified as yyyy-MM-dd HH:mm:ss in the
        // default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(demo.lastModified())), text(folder, R.id.file_time));
        assertNull(row("@ralravexScript.cache"));

        ListView list = main.findViewById(R.id.project_files_list);
        // Clicking the folder at its child index opens it and shows the up button. Clicking up
        // returns to the root, where the button is GONE again.
        list.performItemClick(folder, list.indexOfChild(folder), 0);
        assertEquals("2.00 KB", text(row("main.js"), R.id.file_info));
        assertEquals(View.VISIBLE, main.findViewById(R.id.project_files_up).getVisibility());

        main.findViewById(R.id.project_files_up).performClick();
        assertNotNull(row("demo"));
        assertEquals(View.GONE, main.findViewById(R.id.project_files_up).getVisibility());

        // An empty folder leads back up too.
        View empty = row("empty");
        list.performItemClick(empty, list.indexOfChild(empty), 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.project_files_up).getVisibility());
    }

    @Test
    public void runButtonsOpenTheProjectOrRunTheScript() throws Exception {
        TestApp.writeProject("{\"name\":\"Demo\",\"host\":\"http://127.0.0.1:9\"}");
        File marker = new File(root, "ran.txt");
        // The script calls java.io.FileWriter from JavaScript on a marker file. A run therefore
        // leaves exactly the three bytes "ran", which the test polls for by length.
        write(new File(root, "main.js"), "var w = new java.io.FileWriter('" + marker.getPath() + "'); w.write('ran'); w.close();");
        startMain();
        assertEquals("Demo", ((TextView) main.findViewById(R.id.project_top_title)).getText().toString());

        // The project_package_export button does not export. It starts SplashActivity with a goto
        // extra naming ScriptActivity.
        main.findViewById(R.id.project_package_export).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ScriptActivity", open.getStringExtra("goto"));

        row("main.js").findViewById(R.id.btn_run_script).performClick();
        // The script runs asynchronously, so the test waits until the marker reaches 3 bytes
        // before reading it.
        Remote.waitUntil("the script's file", () -> marker.length() == 3);
        assertEquals("ran", new String(Files.readAllBytes(marker.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void importAndExportGoThroughTheDocumentPicker() throws Exception {
        TestApp.writeProject("{\"name\":\"Demo\"}");
        startMain();
        assertEquals("Demo", ((TextView) main.findViewById(R.id.project_top_title)).getText().toString());
        // The file sits in the cache folder and comes back as a file Uri, as if the user had
        // picked it.
        File picked = write(new File(main.getCacheDir(), "picked.json"), "{\"name\":\"Imported\"}");
        main.findViewById(R.id.project_import).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // After the result is delivered and the looper idles, the picked content is copied byte
        // for byte to ralravexScript.json in the storage root. A row appears for it and the title
        // changes to the imported name.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();
        assertEquals("{\"name\":\"Imported\"}", new String(Files.readAllBytes(new File(root, "ralravexScript.json").toPath()), StandardCharsets.UTF_8));
        assertNotNull(row("ralravexScript.json"));
        assertEquals("Imported", ((TextView) main.findViewById(R.id.project_top_title)).getText().toString());

        // The document the user names in the picker, as its provider hands it out.
        Uri created = Uri.parse("content://com.android.externalstorage.documents/document/exported.json");
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        // Registering an output stream for the created Uri on the shadow content resolver captures
        // what the export writes, so the bytes can be read back from memory.
        shadowOf(main.getContentResolver()).registerOutputStream(created, document);
        main.findViewById(R.id.project_export).performClick();
        Intent create = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        shadowOf(main).receiveResult(create, Activity.RESULT_OK, new Intent().setData(created));
        // The export writes the current project JSON, the one just imported, unchanged. It is
        // checked with no idling, so the write happens while the result is delivered.
        assertEquals("{\"name\":\"Imported\"}", document.toString(StandardCharsets.UTF_8));
    }

    @Test
    public void packagingStaysBehindLoginAndMembership() throws Exception {
        // The server is needed here for signIn and for the membership check the pack button makes.
        server = Remote.start(new AccountServer(0));
        // Signed out (the account store lives on between tests).
        AccountUtils.logout(RuntimeEnvironment.getApplication());
        startMain();
        main.findViewById(R.id.project_pack).performClick();
        ShadowLooper.idleMainLooper();
        Dialog login = ShadowDialog.getLatestDialog();
        // Logged out, the pack button opens the login dialog titled msg_login_required. Dismissing
        // it lets the next dialog be told apart by identity.
        assertEquals(main.getString(R.string.msg_login_required), ((TextView) login.findViewById(R.id.dialogACCTitle)).getText().toString());
        login.dismiss();

        // Signed in without a membership: the upgrade offer, and no packager.
        Remote.signIn(main, server, "user@example.org");
        main.findViewById(R.id.project_pack).performClick();
        // The membership check needs a server round trip, so the test waits for a dialog newer
        // than the login one.
        Remote.waitUntil("the membership check", () -> ShadowDialog.getLatestDialog() != login);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.open_membership_for_publish), ((TextView) upgrade.findViewById(R.id.upgradeTitle)).getText().toString());
        // No activity was started, so the packager is not launched without a membership.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
