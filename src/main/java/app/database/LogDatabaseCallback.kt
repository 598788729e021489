package app.database

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.getColumnIndex
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import database.tracker.collectForeignKeys
import database.tracker.readIndex
import top.ralravex.script.database.BaseLogDatabase_Impl

class LogDatabaseCallback(
    @JvmField
    val database: BaseLogDatabase_Impl
) : RoomOpenDelegate(
    version = 1,
    identityHash = "fbb58e1c4b3bf23ba2e3caebedadf86c",
    legacyIdentityHash = "acf4da658d8556863b4f14ebe734edc2"
) {
    override fun createAllTables(connection: SQLiteConnection) {
        // AUTOINCREMENT makes SQLite keep a sqlite_sequence entry, so ids of deleted log rows are
        // never handed out again.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `level` TEXT, `tag` TEXT, `message` TEXT)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_logs_timestamp` ON `logs` (`timestamp`)")
        // Column order tag, level, timestamp must match the Index built in onValidateSchema, or
        // validation fails even though the index exists.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_logs_tag_level_timestamp` ON `logs` (`tag`, `level`, `timestamp`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The hash lives in row id 42, and INSERT OR REPLACE keeps that a single row if this runs
        // again.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fbb58e1c4b3bf23ba2e3caebedadf86c')")
    }

    override fun dropAllTables(connection: SQLiteConnection) {
        // Only `logs` is dropped; room_master_table is left in place.
        connection.execSQL("DROP TABLE IF EXISTS `logs`")
    }

    override fun onCreate(connection: SQLiteConnection) {

    }

    override fun onOpen(connection: SQLiteConnection) {
        // Sets up the invalidation tracker's modification log on this connection.
        database.initInvalidationTracker(connection)
    }

    override fun onPostMigrate(connection: SQLiteConnection) {

    }

    /**
     * Trigger names are collected into a list and the SELECT statement is closed before any DROP
     * runs, so nothing is dropped while the cursor is still stepping.
     */
    override fun onPreMigrate(connection: SQLiteConnection) {
        val triggers = buildList {
            connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { statement ->
                while (statement.step()) {
                    add(statement.getText(0))
                }
            }
        }
        for (trigger in triggers) {
            // Only triggers with this prefix are dropped; all others are left untouched.
            if (trigger.startsWith("room_fts_content_sync_")) {
                connection.execSQL("DROP TRIGGER IF EXISTS $trigger")
            }
        }
    }

    override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val threadSafeRef = HashMap<String, TableInfo.Column>(5).also { self ->
            self["id"] = TableInfo.Column(name = "id", type = "INTEGER", notNull = true, primaryKeyPosition = 1, createdFrom = 1, defaultValue = null)
            self["timestamp"] = TableInfo.Column(name = "timestamp", type = "INTEGER", notNull = true, primaryKeyPosition = 0, createdFrom = 1, defaultValue = null)
            self["level"] = TableInfo.Column(name = "level", type = "TEXT", notNull = false, primaryKeyPosition = 0, createdFrom = 1, defaultValue = null)
            self["tag"] = TableInfo.Column(name = "tag", type = "TEXT", notNull = false, primaryKeyPosition = 0, createdFrom = 1, defaultValue = null)
            self["message"] = TableInfo.Column(name = "message", type = "TEXT", notNull = false, primaryKeyPosition = 0, createdFrom = 1, defaultValue = null)
        }
        // No foreign keys are declared, so any key found in the file makes the sets differ.
        val achievementsSvp = HashSet<TableInfo.ForeignKey>(0)
        val threadSafeList = HashSet<TableInfo.Index>(2).also { self ->
            self.add(TableInfo.Index(
                name = "index_logs_timestamp", unique = false, columns = listOf("timestamp"),
                orders = listOf("ASC")
            ))
            self.add(TableInfo.Index(
                name = "index_logs_tag_level_timestamp", unique = false,
                columns = listOf("tag", "level", "timestamp"), orders = listOf("ASC", "ASC", "ASC")
            ))
        }
        val expectedInfo = TableInfo(name = "logs", columns = threadSafeRef, foreignKeys = achievementsSvp, indices = threadSafeList)
        val existingInfo: Map<String, TableInfo.Column> = connection.prepare("PRAGMA table_info(`logs`)").use { statement ->
            return@use if (statement.step()) {
                val columnIndexOfName = getColumnIndex(statement, "name")
                val columnIndexOfType = getColumnIndex(statement, "type")
                val columnIndexOfNotnull = getColumnIndex(statement, "notnull")
                val columnIndexOfPk = getColumnIndex(statement, "pk")
                val columnIndexOfDefaultValue = getColumnIndex(statement, "dflt_value")
                val props = mutableMapOf<String, TableInfo.Column>()
                // The first row was already stepped in the if, so each row is read before the next
                // step, and the loop ends when step reports no more rows.
                while (true) {
                    val name = statement.getText(columnIndexOfName)
                    val type = statement.getText(columnIndexOfType)
                    // notnull is 0 or 1, and pk is the 1-based position in the primary key, or 0
                    // for other columns, so `id` gives 1 and `timestamp` gives 0.
                    val notNull = statement.getLong(columnIndexOfNotnull) != 0L
                    val primaryKeyPosition = statement.getLong(columnIndexOfPk).toInt()
                    val defaultValue = if (statement.isNull(columnIndexOfDefaultValue)) null else statement.getText(columnIndexOfDefaultValue)
                    props[name] = TableInfo.Column(name = name, type = type, notNull = notNull, primaryKeyPosition = primaryKeyPosition, createdFrom = 2, defaultValue = defaultValue)
                    if (!statement.step())
                        break
                }
                props
            } else emptyMap()
        }
        val existingForeignKeys = connection.prepare("PRAGMA foreign_key_list(`logs`)").use { statement ->
            val columnIndexOfId = getColumnIndex(statement, "id")
            val columnIndexOfSeq = getColumnIndex(statement, "seq")
            val columnIndexOfTable = getColumnIndex(statement, "table")
            val columnIndexOfOnDelete = getColumnIndex(statement, "on_delete")
            val columnIndexOfOnUpdate = getColumnIndex(statement, "on_update")
            // reset rewinds the statement so the loop below steps from the first foreign-key row,
            // wherever the previous call left the cursor.
            val _tmpColumnNames = statement.collectForeignKeys()
            statement.reset()
            val foreignKeys = mutableSetOf<TableInfo.ForeignKey>()
            while (true) {
                val _stmtStep = statement.step()
                if (!_stmtStep) {
                    break
                }
                // A multi-column key appears as one row per column with seq 0, 1 and so on; only
                // the seq 0 row adds a ForeignKey, so a two-column key with id 3 yields one entry
                // whose column lists hold both id 3 pairs.
                if ((statement.getLong(columnIndexOfSeq) != 0L)) {
                    continue
                }
                val _tmpId = statement.getLong(columnIndexOfId).toInt()
                val _tmpColumnsList = ArrayList<String>()
                val _tmpOtherColumnsList = ArrayList<String>()
                for (item in _tmpColumnNames) {
                    if (item.id == _tmpId) {
                        _tmpColumnsList.add(item.fromColumn)
                        _tmpOtherColumnsList.add(item.toColumn)
                    }
                }
                foreignKeys.add(TableInfo.ForeignKey(
                    referenceTable = statement.getText(columnIndexOfTable),
                    onDelete = statement.getText(columnIndexOfOnDelete),
                    onUpdate = statement.getText(columnIndexOfOnUpdate),
                    columnNames = _tmpColumnsList, referenceColumnNames = _tmpOtherColumnsList
                ))
            }
            foreignKeys
        }
        val indexList: Set<TableInfo.Index>? = connection.prepare("PRAGMA index_list(`logs`)").use { statement ->
            val columnIndexOfName = getColumnIndex(statement, "name")
            val columnIndexOfOrigin = getColumnIndex(statement, "origin")
            val columnIndexOfUnique = getColumnIndex(statement, "unique")
            if (columnIndexOfName == -1 || columnIndexOfOrigin == -1 || columnIndexOfUnique == -1) {
                return@use null
            }
            val indices = mutableSetOf<TableInfo.Index>()
            while (statement.step()) {
                // Only indices created by a CREATE INDEX statement are compared.
                if ("c" != statement.getText(columnIndexOfOrigin)) {
                    continue
                }
                // A null from readIndex makes the whole index set null rather than leaving a
                // partial set.
                val index = connection.readIndex(statement.getText(columnIndexOfName), statement.getLong(columnIndexOfUnique) == 1L)
                    ?: return@use null
                indices.add(index)
            }
            indices
        }
        val actualInfo = TableInfo(name = "logs", columns = existingInfo, foreignKeys = existingForeignKeys, indices = indexList)
        if (expectedInfo != actualInfo) {
            // The message carries both TableInfo strings so the differing column, key or index can
            // be seen.
            return RoomOpenDelegate.ValidationResult(false, "logs(top.ralravex.script.entry.LogEntry).\n Expected:\n$expectedInfo\n Found:\n$actualInfo")
        }
        return RoomOpenDelegate.ValidationResult(true, null)
    }
}
