/*
 * Checks how the log database opens a file that already exists when the app first opens it. Each
 * test writes a SQLite file by hand at the path the database uses. It then opens that file through
 * BaseLogDatabase.getDatabase on a single worker thread. A logs table whose columns and indexes
 * match LogEntry keeps its row and accepts new ones. A logs table with other columns makes the
 * open fail with an error naming the table and the entity. The static instance is cleared before
 * each test and closed after it, so every test opens the file afresh.
 */
package top.ralravex.script.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.entry.LogEntry;

/** A log file found on first open (no Room master table yet) is checked against the logs table's schema. */
@RunWith(AppTestRunner.class)
public class BaseLogDatabaseTest {
    /**
     * Every database call runs on this one worker thread, because Room by default rejects queries
     * on the main thread. Future.get then rethrows a failure inside a task as ExecutionException.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the cached singleton makes getDatabase build a new instance, so it opens the
        // file this test leaves and not one kept from an earlier test.
        BaseLogDatabase.instance = null;
    }

    @After
    public void tearDown() {
        // Closing releases the file so the next test can rewrite it. shutdownNow interrupts the
        // worker if a test timed out while waiting on it.
        if (BaseLogDatabase.instance != null) {
            BaseLogDatabase.instance.close();
            BaseLogDatabase.instance = null;
        }
        worker.shutdownNow();
    }

    /**
     * Runs each statement in order on a plain SQLite file at the database's path and stamps
     * user_version 1, so the file has no Room bookkeeping table. mkdirs is needed because the
     * databases folder may not exist yet.
     */
    private void leaveFile(String... sql) {
        File file = app.getDatabasePath("ralravex_script_log.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : sql) {
            db.execSQL(statement);
        }
        db.setVersion(1);
        db.close();
    }

    @Test
    public void aFileWithTheLogsSchemaIsKeptAndWrittenTo() throws Exception {
        leaveFile("CREATE TABLE `logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `level` TEXT, `tag` TEXT, `message` TEXT)",
                "CREATE INDEX `index_logs_timestamp` ON `logs` (`timestamp`)",
                "CREATE INDEX `index_logs_tag_level_timestamp` ON `logs` (`tag`, `level`, `timestamp`)",
                "INSERT INTO logs (timestamp, level, tag, message) VALUES (1, 'log', 'console', 'kept')");
        int count = worker.submit(() -> {
            LogEntry entry = new LogEntry();
            entry.timestamp = 2;
            entry.message = "added";
            BaseLogDatabase.getDatabase(app).getLogDao().insert(entry);
            return BaseLogDatabase.getDatabase(app).getLogDao().getTotalCount();
        }).get(30, TimeUnit.SECONDS);
        // The total of 2 is the hand-written row plus the one inserted above, which shows the file
        // was neither dropped nor recreated.
        assertEquals(2, count);
        // The search text "kep" with page size 10 and offset 0 finds the row written before Room
        // ever opened the file.
        assertEquals("kept", worker.submit(() -> BaseLogDatabase.getDatabase(app).getLogDao().searchPage("kep", 10, 0).get(0).message).get());
    }

    @Test
    public void aFileWithAnotherLogsTableIsRefused() throws Exception {
        leaveFile("CREATE TABLE `logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text` TEXT)");
        try {
            // The open fails inside the task, so get wraps the failure. The check reads the
            // cause's message, which must name the logs table and LogEntry.
            worker.submit(() -> BaseLogDatabase.getDatabase(app).getLogDao().getTotalCount()).get(30, TimeUnit.SECONDS);
            fail("opened a file whose logs table has other columns");
        } catch (ExecutionException e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("logs(top.ralravex.script.entry.LogEntry)"));
        }
    }
}
