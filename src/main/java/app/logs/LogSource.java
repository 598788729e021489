/*
 * Implements the log queries on the Room database by handing each one to DBUtil.performBlocking on
 * db. Writes get a writable connection inside a transaction, and reads get a read-only one.
 * Counts, insert and delete go through LogQueries or LogLambda. The two page queries share
 * readRows, which binds the parameters and maps each row into a LogEntry.
 */
package app.logs;

import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.logging.LogLambda;
import app.logging.LogQueries;
import top.ralravex.script.database.BaseLogDatabase_Impl;
import top.ralravex.script.entry.LogEntry;

/**
 * LogDao on the Room database: each query runs on a connection of db (LogQueries / LogLambda hold
 * the SQL).
 */
public final class LogSource implements LogDao {
    public final BaseLogDatabase_Impl db;

    public LogSource(BaseLogDatabase_Impl db) {
        this.db = db;
    }

    @Override
    public void insert(LogEntry entry) {
        // The arguments false, true request a writable connection inside a transaction; the reads
        // below pass true, false for a read-only one without a transaction.
        DBUtil.performBlocking(db, false, true, new LogLambda(this, entry));
    }

    @Override
    public int getTotalCount() {
        return (Integer) DBUtil.performBlocking(db, true, false, new LogQueries(12));
    }

    @Override
    public void deleteAll() {
        DBUtil.performBlocking(db, false, true, new LogQueries(15));
    }

    @Override
    public List<LogEntry> getPage(int limit, int offset) {
        // The ORDER BY id keeps pages stable across calls; for example, limit 20 with offset 40
        // returns the 41st to 60th rows by id.
        return DBUtil.performBlocking(db, true, false, connection ->
                readRows(connection, "SELECT * FROM logs ORDER BY id ASC LIMIT ? OFFSET ?", null, limit, offset));
    }

    /**
     * Rows whose message contains keyword (the count LogLambda 6 makes).
     */
    @Override
    public int getSearchCount(String keyword) {
        return (Integer) DBUtil.performBlocking(db, true, false, new LogLambda("%" + keyword + "%", 6));
    }

    @Override
    public List<LogEntry> searchPage(String keyword, int limit, int offset) {
        // The keyword is wrapped in % on both sides, so the match can be anywhere in the message,
        // the same pattern getSearchCount counts.
        return DBUtil.performBlocking(db, true, false, connection ->
                readRows(connection, "SELECT * FROM logs WHERE message LIKE ? ORDER BY id ASC LIMIT ? OFFSET ?", "%" + keyword + "%", limit, offset));
    }

    /**
     * Serves both page queries: pattern is non-null only for the search SQL, whose LIKE
     * placeholder comes before LIMIT and OFFSET.
     */
    private static List<LogEntry> readRows(SQLiteConnection connection, String sql, String pattern, int limit, int offset) {
        List<LogEntry> rows = new ArrayList<>();
        try (SQLiteStatement statement = connection.prepare(sql)) {
            // The index shifts with pattern: searchPage("err", 20, 40) binds "%err%" at 1, 20 at 2
            // and 40 at 3, while getPage binds limit at 1 and offset at 2.
            int index = 1;
            if (pattern != null) {
                statement.bindText(index++, pattern);
            }
            statement.bindLong(index++, limit);
            statement.bindLong(index, offset);
            // The indexes are looked up by name, so a renamed or missing column throws here
            // instead of reading the wrong field.
            int idIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
            int timestampIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "timestamp");
            int levelIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "level");
            int tagIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "tag");
            int messageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "message");
            // No matching rows leave the list empty rather than null.
            while (statement.step()) {
                LogEntry row = new LogEntry();
                row.id = statement.getLong(idIndex);
                row.timestamp = statement.getLong(timestampIndex);
                // Level, tag and message stay null when the column is NULL; id and timestamp are
                // read as plain longs.
                row.level = statement.isNull(levelIndex) ? null : statement.getText(levelIndex);
                row.tag = statement.isNull(tagIndex) ? null : statement.getText(tagIndex);
                row.message = statement.isNull(messageIndex) ? null : statement.getText(messageIndex);
                rows.add(row);
            }
        } catch (Exception e) {
            // Any failure from prepare, step or the column lookup reaches the caller as an
            // unchecked exception, after try-with-resources has closed the statement.
            throw new RuntimeException(e);
        }
        return rows;
    }

    /**
     * The DAO uses no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
