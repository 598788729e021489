/*
 * Derives a flag from readOnly and three database checks, then runs block through
 * TransactionWithRefresh inside database.f, passing exclusive on as its deferred argument.
 */
package database.tracker

import top.ralravex.script.database.BaseLogDatabase_Impl

suspend fun <R> TransactionPerformer(
    database: BaseLogDatabase_Impl,
    readOnly: Boolean,
    exclusive: Boolean,
    block: (Any?) -> R,
): R {
    // d()、e() 与可写库的 v() 全为真时，不在事务中执行
    val useRawConnection = (!database.d() || !database.e() ||
            !database.openHelper.writableDatabase.v()) && readOnly

    return database.f(exclusive) { transactor ->
        database.tracker.TransactionWithRefresh(database, useRawConnection, exclusive, block)
    }
}
