/*
 * Resumes a stored continuation with a completion state turned into a Result, either directly or
 * through the continuation's interceptor. dispatchResume goes through the intercepted continuation
 * and DispatchedResumes, while resumeWithState calls resumeWith on the raw continuation.
 * Stack-frame lookups pass through to the continuation.
 */
package zalvira

import coroutine.CompletionStates
import coroutine.CoroutineCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

open class ContinuationCallback(
    @JvmField
    public val continuation: Continuation<Any?>,
    context: CoroutineContext
) : CoroutineCallback(context, true, true), CoroutineStackFrame {
    override fun dispatchResume(any: Any?) {
        val intercepted = continuation.intercepted()
        DispatchedResumes.resumeCancellableWith(CompletionStates.toResult(any), intercepted)
    }

    override fun resumeWithState(any: Any?) {
        continuation.resumeWith(CompletionStates.toResult(any))
    }

    final override fun isReusable(): Boolean = true

    final override val callerFrame: CoroutineStackFrame?
        get() = continuation as? CoroutineStackFrame

    final override val stackTraceElement: StackTraceElement? get() = null
}
