/*
 * Executes block on the receiver's raw connection, either directly or inside c(transactionMode).
 * When deferred is false and a() returns false, the invalidation tracker's c.e() may run before
 * the block, and afterwards f runs and a K_2 coroutine starts. With deferred true, the
 * invalidation tracker is never touched.
 */
package database.tracker

import androidx.room.coroutines.RawConnectionAccessor
import coroutine.G_2
import top.ralravex.script.database.BaseLogDatabase_Impl
import y0.E_2
import y0.F_2
import y0.K_2

/**
 * 按需在事务中执行 block；非延期模式下，事务结束后安排一次刷新
 */
suspend fun <R> F_2.TransactionWithRefresh(
    database: BaseLogDatabase_Impl,
    useRawConnection: Boolean,
    deferred: Boolean,
    block: (Any?) -> R,
): R {

    // 不使用事务时，直接在原始连接上执行
    if (!useRawConnection) {
        return block((this as RawConnectionAccessor).rawConnection)
    }

    // TransactionPerformer passes its exclusive flag in as deferred, so exclusive true yields
    // E_2.DEFERRED and false yields E_2.IMMEDIATE.
    val transactionMode = if (deferred) {
        E_2.DEFERRED
    } else {
        E_2.IMMEDIATE
    }


    if (!deferred) {
        if (!this@TransactionWithRefresh.a()) {
            database.invalidationTracker.apply {
                if (a.d() && !a.e()) {
                    // 此时不调用 c.e()
                } else {
                    c.e()
                }
            }
        }
    }

    val result = c(transactionMode) { block((this as RawConnectionAccessor).rawConnection) }

    // 延期模式下直接返回结果
    if (deferred) {
        return result
    }
    // 已不在事务中时，安排一次异步刷新
    if (!this@TransactionWithRefresh.a()) {
        database.invalidationTracker.apply {
            val onRefreshScheduled = f
            val tracker = c
            val onRefreshCompleted = g
            // Only a caller that switches j from false to true calls f and launches the K_2
            // coroutine on tracker.a.coroutineScope; while j stays true, later calls skip both and
            // just return the result.
            if (tracker.j.compareAndSet(false, true)) {
                onRefreshScheduled()
                coroutine.K_2.e(
                    tracker.a.coroutineScope,
                    G_2(),
                    K_2(tracker, onRefreshCompleted, null),
                    2
                )
            }
        }
    }
    return result
}
