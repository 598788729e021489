package coroutine

import kotlin.coroutines.CoroutineContext

/**
 * 元素过滤函数：将 [CoroutineContext.Element] 转换为可空的 [CoroutineElement]。
 * - 如果是 [CoroutineElement] 类型 -> 返回该元素
 * - 否则 -> 返回 null
 */
internal object ElementFilterFunction : Function1<CoroutineContext.Element, CoroutineElement?> {
    /**
     * A null result marks any other element type; a matching element is returned as the same
     * instance, not copied.
     */
    override fun invoke(element: CoroutineContext.Element): CoroutineElement? {
        return if (element is CoroutineElement) {
            element
        } else {
            null
        }
    }
}
