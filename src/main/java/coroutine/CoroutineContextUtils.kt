/*
 * Builds coroutine contexts. combineContexts merges two contexts and takes an element-by-element
 * path when the FlagFoldFunction fold of either side yields true. newCoroutineContext uses it to
 * merge a scope's context with a launch context, then adds the default dispatcher when no
 * interceptor is present. saveUndispatchedState walks a continuation's caller frames to find a
 * StackFrameWrapper and store the context and result on it.
 */
package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * 合并两个协程上下文
 *
 * @param context 被合并的上下文
 * @param coroutineContext 合并的上下文
 */
fun combineContexts(context: CoroutineContext, coroutineContext: CoroutineContext, foldCopies: Boolean): CoroutineContext {
    // Each flag is the result of folding the context from false with FlagFoldFunction.
    val leftCopyable = context.fold(false, FlagFoldFunction)
    val rightCopyable = coroutineContext.fold(false, FlagFoldFunction)

    return if (!leftCopyable && !rightCopyable) {
        // Plain plus: right-hand elements replace left-hand elements that share a key.
        context + coroutineContext
    } else {

        var result: CoroutineContext = coroutineContext // 将被合并的上下文更改为结果项

        // 逐个元素重新累加左边的上下文
        val left = context.fold<CoroutineContext>(EmptyCoroutineContext) { acc, element -> acc + element }

        if (rightCopyable) {
            result = result.fold<CoroutineContext>(EmptyCoroutineContext, AddOrCopyFoldFunction)
        }

        // The right side is added last, so its elements still win on key clashes.
        left.plus(result)
    }
}

/**
 * Returns a newly created [CoroutineContext] for a coroutine launched in this [CoroutineScope]
 * plus the specified [context].
 */
fun newCoroutineContext(scope: CoroutineScope, context: CoroutineContext): CoroutineContext {

    // For example, a scope without an interceptor plus EmptyCoroutineContext gives a combined
    // context with no interceptor, so the default dispatcher is appended.
    val combined = combineContexts(scope.coroutineContext, context, true)

    // 未指定拦截器时补上默认调度器
    return if (combined !== DispatcherHolder.default
        && combined[ContinuationInterceptor.Key] == null)
        combined + DispatcherHolder.default else combined
}

/**
 * 沿调用帧查找[StackFrameWrapper]，找到后把上下文和结果保存进去
 */
fun saveUndispatchedState(continuation: Continuation<*>,context: CoroutineContext, result: Any?): StackFrameWrapper? {

    if (continuation !is CoroutineStackFrame) return null // 不是CoroutineStackFrame接口返回null

    // Only a context holding a CoroutineExceptionKey element starts the walk; any other context
    // gives null.
    return if (context[CoroutineExceptionKey] != null) {
        var stateFrame: CoroutineStackFrame = continuation

        // 向上查找，遇到DispatchedCoroutineFrame即停止
        var wrapper: StackFrameWrapper? = null
        // The frame passed in is never itself tested. The walk checks callers only, and it stops
        // at a DispatchedCoroutineFrame, at a null caller, or at the first StackFrameWrapper,
        // which is the only case where state is saved.
        while (stateFrame !is DispatchedCoroutineFrame) {
            stateFrame = stateFrame.callerFrame ?: break
            if (stateFrame is StackFrameWrapper) {
                wrapper = stateFrame
                break
            }
        }

        wrapper?.saveThreadContext(context, result)
        wrapper
    } else {
        null
    }
}
