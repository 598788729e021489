/*
 * Runs log-table SQL on the connection passed to invoke. Kind 5 inserts the captured LogEntry, and
 * kind 6 counts messages matching the captured LIKE pattern. Each branch prepares its own
 * statement and closes it before returning, and any other kind throws.
 */
package app.logging

import androidx.sqlite.SQLiteConnection
import app.logs.LogDao
import top.ralravex.script.entry.LogEntry

/**
 * Several single-argument function objects sharing one class; [kind] selects the behaviour
 * and [target] is the captured value.
 */
class LogLambda(val target: Any?, val kind: Int) : Function1<Any?, Any?> {

    /**
     * Keeps only the entry, paired with kind 5 so invoke performs the insert.
     */
    constructor(dao: LogDao, entry: LogEntry) : this(entry, 5)

    override fun invoke(o: Any?): Any? =
        when (kind) {
            5 -> {
                val connection = o as SQLiteConnection
                val entry = target as LogEntry
                // nullif(?, 0) turns an id of 0 into NULL instead of storing 0, and INSERT OR
                // ABORT fails the statement on a constraint conflict.
                connection.prepare("INSERT OR ABORT INTO `logs` (`id`,`timestamp`,`level`,`tag`,`message`) VALUES (nullif(?, 0),?,?,?,?)").use { statement ->
                    statement.bindLong(1, entry.id)
                    statement.bindLong(2, entry.timestamp)
                    val level = entry.level
                    // Null text fields are bound explicitly as SQL NULL, and tag and message
                    // follow the same pattern.
                    if (level == null) {
                        statement.bindNull(3)
                    } else {
                        statement.bindText(3, level)
                    }
                    val tag = entry.tag
                    if (tag == null) {
                        statement.bindNull(4)
                    } else {
                        statement.bindText(4, tag)
                    }
                    val message = entry.message
                    if (message == null) {
                        statement.bindNull(5)
                    } else {
                        statement.bindText(5, message)
                    }
                    statement.step()
                }
                null
            }
            6 -> {
                val statement = (o as SQLiteConnection).prepare("SELECT COUNT(*) FROM logs WHERE message LIKE ?")
                val pattern = target as String?
                try {
                    if (pattern == null) {
                        statement.bindNull(1)
                    } else {
                        statement.bindText(1, pattern)
                    }
                    // Returns the single COUNT(*) value as an Int, or 0 if no row comes back; a
                    // null pattern makes LIKE match nothing, so the result is 0.
                    if (statement.step()) statement.getLong(0).toInt() else 0
                } finally {
                    statement.close()
                }
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
}
