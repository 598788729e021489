/*
 * Runs a coroutine body on the caller's thread and maps its outcome to a return value, suspending
 * while the body or job children are unfinished.
 */
package app.coroutine

import jobs.CompletedWithError
import jobs.JobStates
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import scopes.ScopedCoroutine

object CoroutineRunner {
    // Runs the block directly in the caller and completes the coroutine with its result
    @JvmStatic
    fun runWithResult(
        completion: ScopedCoroutine<*>,
        context: ScopedCoroutine<*>,
        block: (ScopedCoroutine<*>, ScopedCoroutine<*>) -> Any?
    ): Any? {
        val result = try {
            block(context, completion)
        } catch (t: Throwable) {
            // Thrown errors become a failed completion that tryComplete handles like any result.
            CompletedWithError(t, false)
        }
        if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        val r = completion.tryComplete(result)
        return when {
            // Unfinished children delay completion, so report suspension.
            r === JobStates.WAITING_CHILDREN -> COROUTINE_SUSPENDED
            r is CompletedWithError -> throw r.cause
            else -> JobStates.unbox(r)
        }
    }
}
