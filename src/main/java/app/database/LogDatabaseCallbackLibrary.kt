package app.database

// The onOpen body of LogDatabaseCallback as the first commit had it, moved aside unchanged: it is
// Room's internalInitInvalidationTracker inlined, on Room internals that are not public
// (InvalidationTracker.implementation, observedTables, serviceClient...). LogDatabaseCallback.onOpen
// now calls that Room method through BaseLogDatabase_Impl.initInvalidationTracker. This file stays
// out of the build (pom.xml <app.excluded>).

import dbdriver.DbConnection
import dbutil.SqlExecutor
import kotlin.concurrent.withLock
import top.ralravex.script.database.BaseLogDatabase_Impl

class LogDatabaseCallbackLibrary(@JvmField val database: BaseLogDatabase_Impl) {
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
}
