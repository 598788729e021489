package app.database

import app.auth.ApiResult
import database.tracker.ImeClickListener
import database.tracker.ImeLongClickListener
import database.tracker.ImeTouchListener
import database.tracker.ResetPressedTask
import database.tracker.collectForeignKeys
import database.tracker.readIndex
import dbdriver.DbConnection
import dbruntime.OpenDelegate
import dbutil.CursorUtil
import dbutil.SqlExecutor
import kotlin.concurrent.withLock
import top.ralravex.script.database.BaseLogDatabase_Impl

class LogDatabaseCallback(
    @JvmField
    val database: BaseLogDatabase_Impl
) : OpenDelegate(
    version = 1,
    identityHash = "fbb58e1c4b3bf23ba2e3caebedadf86c",
    legacyHash = "acf4da658d8556863b4f14ebe734edc2"
) {
    /**
     * Every statement uses IF NOT EXISTS or OR REPLACE, so re-running on an existing schema leaves
     * it unchanged.
     */
    override fun createAllTables(connection: DbConnection) {
        SqlExecutor.execute(connection, "CREATE TABLE IF NOT EXISTS `logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `level` TEXT, `tag` TEXT, `message` TEXT)")
        SqlExecutor.execute(connection, "CREATE INDEX IF NOT EXISTS `index_logs_timestamp` ON `logs` (`timestamp`)")
        SqlExecutor.execute(connection, "CREATE INDEX IF NOT EXISTS `index_logs_tag_level_timestamp` ON `logs` (`tag`, `level`, `timestamp`)")
        SqlExecutor.execute(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The stored hash must equal identityHash passed above. REPLACE keeps a single row when
        // this runs again.
        SqlExecutor.execute(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fbb58e1c4b3bf23ba2e3caebedadf86c')")
    }

    /**
     * Only logs is dropped; room_master_table stays.
     */
    override fun dropAllTables(connection: DbConnection) {
        SqlExecutor.execute(connection, "DROP TABLE IF EXISTS `logs`")
    }

    override fun onCreate(connection: DbConnection) {

    }

    override fun onOpen(connection: DbConnection) {
        val invalidationTracker = database.invalidationTracker
        val trackerImpl = invalidationTracker.implementation
        val queryOnly = connection.prepare("PRAGMA query_only").use { statement ->
            statement.step()
            statement.getLong(0) != 0L
        }
        // A read-only connection cannot hold the temporary modification log.
        if (!queryOnly) {
            SqlExecutor.execute(connection, "PRAGMA temp_store = MEMORY")
            SqlExecutor.execute(connection, "PRAGMA recursive_triggers = 1")
            // Dropping first discards a log left by an earlier open, so the table below always
            // starts empty.
            SqlExecutor.execute(connection, "DROP TABLE IF EXISTS room_table_modification_log")
            if (trackerImpl.useTempTable) {
                SqlExecutor.execute(connection, "CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)")
            } else {
                // Without a temp table, the same table is created as a regular table by stripping
                // TEMP from the statement.
                SqlExecutor.execute(connection, "CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)".replace("TEMP", ""))
            }
            val observedTables = trackerImpl.observedTables
            observedTables.lock.withLock {
                // Flagged under the tracker's lock so the observed tables are synced against the
                // freshly created log table.
                observedTables.needsSync = true
            }
        }
        // The service client is read and started under clientLock. When a client exists,
        // serviceIntent must be set, or checkNotNull throws.
        synchronized(invalidationTracker.clientLock) {
            val client = invalidationTracker.serviceClient
            if (client != null) {
                client.start(checkNotNull(invalidationTracker.serviceIntent))
            }
        }
    }

    override fun onPostMigrate(connection: DbConnection) {

    }

    override fun onPreMigrate(connection: DbConnection) {
        // Names are collected before any DROP runs, so the cursor over sqlite_master is closed
        // first. Only room_fts_content_sync_ triggers are dropped.
        val triggers = buildList {
            connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { statement ->
                while (statement.step()) {
                    add(statement.getText(0))
                }
            }
        }
        for (trigger in triggers) {
            if (trigger.startsWith("room_fts_content_sync_")) {
                SqlExecutor.execute(connection, "DROP TRIGGER IF EXISTS $trigger")
            }
        }
    }

    override fun validateMigration(connection: DbConnection): ApiResult {
        // Keys are column names and must match the CREATE TABLE in createAllTables; "id" is the
        // sole primary key at position 1.
        val threadSafeRef = HashMap<String, ResetPressedTask>(5).also { self ->
            self["id"] = ResetPressedTask(name = "id", type = "INTEGER", notNull = true, primaryKeyPosition = 1, createdFrom = 1, defaultValue = null)
            self["timestamp"] = ResetPressedTask(name = "timestamp", type = "INTEGER", notNull = true, primaryKeyPosition = 0, createdFrom = 1, defaultValue = null)
            self["level"] = ResetPressedTask(name = "level", type = "TEXT", notNull = false, primaryKeyPosition = 0, createdFrom = 1, defaultValue = null)
            self["tag"] = ResetPressedTask(name = "tag", type = "TEXT", notNull = false, primaryKeyPosition = 0, createdFrom = 1, defaultValue = null)
            self["message"] = ResetPressedTask(name = "message", type = "TEXT", notNull = false, primaryKeyPosition = 0, createdFrom = 1, defaultValue = null)
        }
        // logs declares no foreign keys, so the expected set is empty.
        val achievementsSvp = HashSet<ImeClickListener>(0)
        val threadSafeList = HashSet<ImeLongClickListener>(2).also { self ->
            self.add(ImeLongClickListener(
                name = "index_logs_timestamp", unique = false, columns = listOf("timestamp"),
                orders = listOf("ASC")
            ))
            self.add(ImeLongClickListener(
                name = "index_logs_tag_level_timestamp", unique = false,
                columns = listOf("tag", "level", "timestamp"), orders = listOf("ASC", "ASC", "ASC")
            ))
        }
        val expectedInfo = ImeTouchListener(columns = threadSafeRef, foreignKeys = achievementsSvp, indices = threadSafeList)
        val existingInfo: Map<String, ResetPressedTask> = connection.prepare("PRAGMA table_info(`logs`)").use { statement ->
            return@use if (statement.step()) {
                val columnIndexOfName = CursorUtil.getColumnIndex(statement, "name")
                val columnIndexOfType = CursorUtil.getColumnIndex(statement, "type")
                val columnIndexOfNotnull = CursorUtil.getColumnIndex(statement, "notnull")
                val columnIndexOfPk = CursorUtil.getColumnIndex(statement, "pk")
                val columnIndexOfDefaultValue = CursorUtil.getColumnIndex(statement, "dflt_value")
                val props = mutableMapOf<String, ResetPressedTask>()
                // The first row was already stepped above, so the row is read before stepping
                // again.
                while (true) {
                    val name = statement.getText(columnIndexOfName)
                    val type = statement.getText(columnIndexOfType)
                    val notNull = statement.getLong(columnIndexOfNotnull) != 0L
                    val primaryKeyPosition = statement.getLong(columnIndexOfPk).toInt()
                    val defaultValue = if (statement.isNull(columnIndexOfDefaultValue)) null else statement.getText(columnIndexOfDefaultValue)
                    props[name] = ResetPressedTask(name = name, type = type, notNull = notNull, primaryKeyPosition = primaryKeyPosition, createdFrom = 2, defaultValue = defaultValue)
                    if (!statement.step())
                        break
                }
                props
            } else emptyMap()
        }
        val existingForeignKeys = connection.prepare("PRAGMA foreign_key_list(`logs`)").use { statement ->
            val columnIndexOfId = CursorUtil.getColumnIndex(statement, "id")
            val columnIndexOfSeq = CursorUtil.getColumnIndex(statement, "seq")
            val columnIndexOfTable = CursorUtil.getColumnIndex(statement, "table")
            val columnIndexOfOnDelete = CursorUtil.getColumnIndex(statement, "on_delete")
            val columnIndexOfOnUpdate = CursorUtil.getColumnIndex(statement, "on_update")
            // All key column rows are read first; reset rewinds the statement so the loop below
            // scans the same rows again.
            val _tmpColumnNames = statement.collectForeignKeys()
            statement.reset()
            val foreignKeys = mutableSetOf<ImeClickListener>()
            while (true) {
                val _stmtStep = statement.step()
                if (!_stmtStep) {
                    break
                }
                // Each row with seq != 0 is a further column of a multi-column key. Only seq 0
                // adds an entry, and its columns come from the rows sharing its id. For example, a
                // key with id 0 over two columns yields one entry holding both columns.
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
                foreignKeys.add(ImeClickListener(
                    referenceTable = statement.getText(columnIndexOfTable),
                    onDelete = statement.getText(columnIndexOfOnDelete),
                    onUpdate = statement.getText(columnIndexOfOnUpdate),
                    columnNames = _tmpColumnsList, referenceColumnNames = _tmpOtherColumnsList
                ))
            }
            foreignKeys
        }
        val indexList: Set<ImeLongClickListener>? = connection.prepare("PRAGMA index_list(`logs`)").use { statement ->
            val columnIndexOfName = CursorUtil.getColumnIndex(statement, "name")
            val columnIndexOfOrigin = CursorUtil.getColumnIndex(statement, "origin")
            val columnIndexOfUnique = CursorUtil.getColumnIndex(statement, "unique")
            if (columnIndexOfName == -1 || columnIndexOfOrigin == -1 || columnIndexOfUnique == -1) {
                return@use null
            }
            val indices = mutableSetOf<ImeLongClickListener>()
            while (statement.step()) {
                // Only indices created by a CREATE INDEX statement are compared.
                if ("c" != statement.getText(columnIndexOfOrigin)) {
                    continue
                }
                // If any index cannot be read, the whole index set becomes null.
                val index = connection.readIndex(statement.getText(columnIndexOfName), statement.getLong(columnIndexOfUnique) == 1L)
                    ?: return@use null
                indices.add(index)
            }
            indices
        }
        val actualInfo = ImeTouchListener(columns = existingInfo, foreignKeys = existingForeignKeys, indices = indexList)
        // Any difference in columns, foreign keys or indices fails validation, and the message
        // holds both schemas.
        if (expectedInfo != actualInfo) {
            return ApiResult("logs(top.ralravex.script.entry.LogEntry).\n Expected:\n$expectedInfo\n Found:\n$actualInfo", false)
        }
        return ApiResult(null, true)
    }
}
