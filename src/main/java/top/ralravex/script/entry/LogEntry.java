package top.ralravex.script.entry;

/**
 * One row of the logs table: id is generated when 0.
 */
public class LogEntry {
    public long id;
    public long timestamp;
    public String level;
    public String tag;
    public String message;
}
