/*
 * A fold step that ignores each element and returns the accumulator unchanged.
 */
package coroutine

import kotlin.coroutines.CoroutineContext

internal object FlagFoldFunction : Function2<Boolean, CoroutineContext.Element, Boolean> {
    override fun invoke(b: Boolean, element: CoroutineContext.Element): Boolean = b
}
