/*
 * Checks the path from a script's console calls to the log table and the LogActivity screen.
 * Scripts run through Engines write rows. Tests check the table on LogActivity.executor, because
 * Room refuses main-thread queries. They then open the screen and check its adapter, page label,
 * buttons, search box and clear action. settle runs two rounds of draining the executor and idling
 * the main looper, because loads run on the executor and hand their results to the main thread.
 * BaseLogDatabase.instance is nulled before each test and closed after it, so getDatabase builds a
 * new instance per test.
 */
package top.ralravex.script.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.MainActivity;
import top.ralravex.script.R;
import top.ralravex.script.TestApp;
import top.ralravex.script.database.BaseLogDatabase;
import top.ralravex.script.entry.LogEntry;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.js.Engines;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/** A script's console lines reach the log table, and the log screen (opened from the settings tab) lists and searches them. */
@RunWith(AppTestRunner.class)
public class LogActivityTest {

    /**
     * The launch intent from TestApp.launch. Only the first test starts MainActivity with it.
     */
    private Intent next;

    @Before
    public void setUp() throws Exception {
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        // Nulling the shared instance makes getDatabase build a new one for this test. tearDown
        // closes it.
        BaseLogDatabase.instance = null;
        // The app's start sets what scripts read (storage folder, runner package).
        next = TestApp.launch(null);
    }

    @After
    public void tearDown() {
        if (BaseLogDatabase.instance != null) {
            BaseLogDatabase.instance.close();
            BaseLogDatabase.instance = null;
        }
        Project.clear();
    }

    @Test
    public void scriptLinesAreListedAndSearched() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // One line each of levels log, warn and error, so three rows are expected once logging is
        // done.
        new Engines(app).execScript(writeScript("logs.js", "console.log('alpha one'); console.warn('beta two'); console.error('alpha three');"), true);
        awaitOnExecutor(() -> BaseLogDatabase.getDatabase(app).getLogDao().getTotalCount() == 3);

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.home_bottom_navigation_item_2);
        ShadowLooper.idleMainLooper();
        RecyclerView settings = main.findViewById(R.id.function_list);
        settings.measure(0, 0);
        settings.layout(0, 0, 1000, 2000);
        settings.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent logIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), logIntent.getComponent().getClassName());

        LogActivity log = Robolectric.buildActivity(LogActivity.class, logIntent).setup().get();
        settle();
        TestApp.print(log);
        // Rows come in insertion order, so index 1 is the warn line. All three rows fit on page 1
        // of 1.
        assertEquals(3, log.adapter.getItemCount());
        assertEquals("第1页/共1页", log.pageText.getText().toString());
        assertTrue(log.adapter.items.get(1).message.equals("beta two") && log.adapter.items.get(1).level.equals("warn"));

        log.findViewById(R.id.layoutEmpty).performClick();
        assertEquals(android.view.View.VISIBLE, log.emptyView.getVisibility());
        log.keywordInput.setText("alpha");
        // The search runs only after main-looper time passes, so 300 ms are advanced before
        // settling. Two rows match "alpha", and the second is "alpha three".
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        settle();
        assertEquals(2, log.adapter.getItemCount());
        assertEquals("alpha three", log.adapter.items.get(1).message);
    }

    @Test
    public void opensOnTheLastPageAndPagesBackJumpsAndSearchesByPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Inserts 1001 rows with timestamps 0 to 1000, alternating even and odd messages. This is
        // done on the executor because Room refuses the main thread.
        LogActivity.executor.submit(() -> {
            for (int i = 0; i < 1001; i++) {
                LogEntry entry = new LogEntry();
                entry.timestamp = i;
                entry.level = "log";
                entry.tag = "console";
                entry.message = (i % 2 == 0 ? "even " : "odd ") + i;
                BaseLogDatabase.getDatabase(app).getLogDao().insert(entry);
            }
        }).get(60, TimeUnit.SECONDS);

        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        settle();
        // Page 1 later holds 1000 rows, so 1001 rows make two pages. The screen opens on the last
        // page, which holds only row 1000, "even 1000". Back is enabled and forward is not.
        assertEquals("第2页/共2页", log.pageText.getText().toString());
        assertEquals(1, log.adapter.getItemCount());
        assertEquals("even 1000", log.adapter.items.get(0).message);
        assertTrue(log.prevButton.isEnabled() && !log.nextButton.isEnabled());

        log.prevButton.performClick();
        settle();
        assertEquals("第1页/共2页", log.pageText.getText().toString());
        assertEquals(1000, log.adapter.getItemCount());
        assertEquals("even 0", log.adapter.items.get(0).message);

        // With two pages, 3 is out of range and only shows a toast. 2 is accepted.
        log.pageInput.setText("3");
        log.jumpButton.performClick();
        assertEquals("页码超出范围", ShadowToast.getTextOfLatestToast());
        log.pageInput.setText("2");
        log.jumpButton.performClick();
        settle();
        assertEquals("第2页/共2页", log.pageText.getText().toString());

        // 501 rows hold "even": one page, opened at page 1.
        log.keywordInput.setText("even");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        settle();
        // A new search starts at page 1.
        assertEquals("第1页/共1页", log.pageText.getText().toString());
        assertEquals(501, log.adapter.getItemCount());

        log.findViewById(R.id.btnClearSearch).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        settle();
        // Clearing the search empties the keyword and returns to the last page of the full table.
        assertEquals("", log.keyword);
        assertEquals("第2页/共2页", log.pageText.getText().toString());
    }

    @Test
    public void clearEmptiesTheTableAfterConfirming() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new Engines(app).execScript(writeScript("clear.js", "console.log('to be cleared');"), true);
        awaitOnExecutor(() -> BaseLogDatabase.getDatabase(app).getLogDao().getTotalCount() == 1);
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        settle();
        assertEquals(1, log.adapter.getItemCount());

        // Clear asks first in an AlertDialog. Only the positive button empties the table, which is
        // then checked on the executor.
        log.findViewById(R.id.btnClear).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, log.adapter.getItemCount());
        assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) LogActivity.executor.submit(() -> BaseLogDatabase.getDatabase(app).getLogDao().getTotalCount()).get());
    }

    @Test
    public void aScreenClosedBeforeItsLoadEndsIsLeftAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new Engines(app).execScript(writeScript("late.js", "console.log('late');"), true);
        awaitOnExecutor(() -> BaseLogDatabase.getDatabase(app).getLogDao().getTotalCount() == 1);
        // The gate task stays blocked on the executor until the screen has been created and
        // destroyed. The empty adapter afterward shows that the destroyed screen took in no rows.
        CountDownLatch gate = new CountDownLatch(1);
        LogActivity.executor.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<LogActivity> controller = Robolectric.buildActivity(LogActivity.class).setup();
        controller.pause().stop().destroy();
        gate.countDown();
        settle();
        assertEquals(0, controller.get().adapter.getItemCount());
    }

    /**
     * Writes the script into the folder named ScriptUtils.folderName under the app's external
     * files dir, creating the folder if needed. It returns the file for execScript.
     */
    static File writeScript(String name, String code) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(ScriptUtils.folderName);
        dir.mkdirs();
        File script = new File(dir, name);
        Files.write(script.toPath(), code.getBytes(StandardCharsets.UTF_8));
        return script;
    }

    /** Lets LogActivity's executor finish what is queued, then runs what it posted to the main thread. */
    static void settle() throws Exception {
        // Waiting on an empty task returns once the executor reaches it. The second round covers
        // work that the first round's main-thread callbacks queue again.
        LogActivity.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        LogActivity.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** Polls a database condition off the main thread (Room refuses the main thread). */
    static void awaitOnExecutor(Callable<Boolean> condition) throws Exception {
        // Runs the condition on the executor, waiting up to ten seconds per try. It idles the main
        // looper and sleeps 20 ms between tries, and fails after 30 seconds in all.
        long end = System.currentTimeMillis() + 30000;
        while (!LogActivity.executor.submit(condition).get(10, TimeUnit.SECONDS)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
