/*
 * Holds values computed once, when the object is first used: a synthetic stack frame named after
 * CoroutineIntrinsics, and two class names read from the running classes. Each name falls back to
 * a fixed string if reading canonicalName throws. RECOVERY_MODE is a compile-time constant kept
 * beside them.
 */
package zalvira

import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import u5.CoroutineIntrinsics

object StackTraceRecovery {
    /**
     * `_COROUTINE.`
     */
    private val artificialFrame: java.lang.StackTraceElement

    /**
     * `kotlin.coroutines.jvm.internal.BaseContinuationImpl`
     */
    private val baseContinuationImplClassName: String

    /**
     * `kotlinx.coroutines.internal.StackTraceRecoveryKt`
     */
    private val stackTraceRecoveryClassName: String
    const val RECOVERY_MODE: Int = 0

    init {
        // Element 0 of a fresh exception's trace is this init block, so the artificial frame
        // reuses its file name and line number.
        val element = Exception().stackTrace[0]
        artificialFrame = StackTraceElement("_COROUTINE.".plus(CoroutineIntrinsics::class.java.simpleName), "_", element.fileName, element.lineNumber)
        baseContinuationImplClassName = runCatching { BaseContinuationImpl::class.java.canonicalName }.fold({ str2 ->
            str2
        }, {
            "kotlin.coroutines.jvm.internal.BaseContinuationImpl"
        })
        stackTraceRecoveryClassName = runCatching { StackTraceRecovery::class.java.canonicalName }.fold({ str2 ->
            str2
        }, {
            "kotlinx.coroutines.internal.StackTraceRecoveryKt"
        })
    }
}
