package app.logs;

import java.util.List;

import top.ralravex.script.entry.LogEntry;

/**
 * The queries on the log table (logs); LogSource runs them on the Room database.
 */
public interface LogDao {
    void insert(LogEntry entry);

    int getTotalCount();

    void deleteAll();

    List<LogEntry> getPage(int limit, int offset);

    int getSearchCount(String keyword);

    List<LogEntry> searchPage(String keyword, int limit, int offset);
}
