/*
 * Forwards a value to the store's suspending update with a fixed QueryLambda.
 */
package app.coroutine

import logs.serial.QueryLambda
import store.KeyValueStore

object SuspendHelper {
    @JvmStatic
    suspend fun runSuspendUnit(target: KeyValueStore, value: String) {
        target.update(value, QueryLambda(18))
    }
}
