/*
 * Runs fixed queries on the logs table against the connection passed to invoke. Kind 12 counts
 * rows, kinds 13 and 14 fetch the entry with the highest and lowest id, and kind 15 deletes every
 * row. Each branch prepares a statement, steps it, and closes it in finally, so an exception still
 * releases it. Kinds 13 and 14 return null on an empty table, and any other kind throws.
 */
package app.logging

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import top.ralravex.script.entry.LogEntry

/**
 * Several single-argument function objects sharing one class; [kind] selects the behaviour.
 */
class LogQueries(val kind: Int) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? =
        when (kind) {
            12 -> {
                val statement = (o as SQLiteConnection).prepare("SELECT COUNT(*) FROM logs")
                try {
                    // COUNT(*) yields one row, so the 0 fallback covers only step returning false;
                    // the Long is narrowed to Int, so counts beyond Int.MAX_VALUE wrap.
                    if (statement.step()) statement.getLong(0).toInt() else 0
                } finally {
                    statement.close()
                }
            }
            13 -> {
                val statement = (o as SQLiteConnection).prepare("SELECT * FROM logs ORDER BY id DESC LIMIT 1")
                var entry: LogEntry? = null
                try {
                    // Column positions are looked up by name before stepping, so a missing column
                    // throws before any row is read.
                    val idIndex = getColumnIndexOrThrow(statement, "id")
                    val timestampIndex = getColumnIndexOrThrow(statement, "timestamp")
                    val levelIndex = getColumnIndexOrThrow(statement, "level")
                    val tagIndex = getColumnIndexOrThrow(statement, "tag")
                    val messageIndex = getColumnIndexOrThrow(statement, "message")
                    // Only the first row is read; with ORDER BY id DESC and LIMIT 1, that row has
                    // the highest id.
                    val hasRow = statement.step()
                    entry = null
                    if (hasRow) {
                        val row = LogEntry()
                        row.id = statement.getLong(idIndex)
                        row.timestamp = statement.getLong(timestampIndex)
                        // isNull is checked first, so a NULL level, tag or message becomes a
                        // Kotlin null rather than text read from a null column.
                        if (statement.isNull(levelIndex)) {
                            row.level = null
                        } else {
                            row.level = statement.getText(levelIndex)
                        }
                        if (statement.isNull(tagIndex)) {
                            row.tag = null
                        } else {
                            row.tag = statement.getText(tagIndex)
                        }
                        if (statement.isNull(messageIndex)) {
                            row.message = null
                        } else {
                            row.message = statement.getText(messageIndex)
                        }
                        // entry stays null when step found no row, which is what an empty table
                        // gives.
                        entry = row
                    }
                } finally {
                    statement.close()
                }
                entry
            }
            14 -> {
                // Uses the same mapping as kind 13 but in ascending order, so the row with the
                // lowest id is returned.
                val statement = (o as SQLiteConnection).prepare("SELECT * FROM logs ORDER BY id ASC LIMIT 1")
                var entry: LogEntry? = null
                try {
                    val idIndex = getColumnIndexOrThrow(statement, "id")
                    val timestampIndex = getColumnIndexOrThrow(statement, "timestamp")
                    val levelIndex = getColumnIndexOrThrow(statement, "level")
                    val tagIndex = getColumnIndexOrThrow(statement, "tag")
                    val messageIndex = getColumnIndexOrThrow(statement, "message")
                    val hasRow = statement.step()
                    entry = null
                    if (hasRow) {
                        val row = LogEntry()
                        row.id = statement.getLong(idIndex)
                        row.timestamp = statement.getLong(timestampIndex)
                        if (statement.isNull(levelIndex)) {
                            row.level = null
                        } else {
                            row.level = statement.getText(levelIndex)
                        }
                        if (statement.isNull(tagIndex)) {
                            row.tag = null
                        } else {
                            row.tag = statement.getText(tagIndex)
                        }
                        if (statement.isNull(messageIndex)) {
                            row.message = null
                        } else {
                            row.message = statement.getText(messageIndex)
                        }
                        entry = row
                    }
                } finally {
                    statement.close()
                }
                entry
            }
            15 -> {
                // With no WHERE clause this removes all rows, while the table and its schema
                // remain.
                val statement = (o as SQLiteConnection).prepare("DELETE FROM logs")
                try {
                    statement.step()
                } finally {
                    statement.close()
                }
                // Returns null because the delete produces no result.
                null
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
}
