/*
 * Maps an Android view's visibility flag to a Visibility value, treating a fully transparent
 * visible view as invisible.
 */
package app.coroutine

import android.view.View
import fragmentcore.Visibility

object ViewVisibility {
    @JvmStatic
    fun toVisibilityState(view: View): Visibility {
        // Alpha 0 on a VISIBLE view counts as INVISIBLE.
        return if (view.alpha == 0.0f && view.visibility == View.VISIBLE) Visibility.INVISIBLE
        else when (view.visibility) {
            View.VISIBLE   -> Visibility.VISIBLE
            View.INVISIBLE -> Visibility.INVISIBLE
            View.GONE      -> Visibility.GONE
            else           -> throw IllegalArgumentException("Unknown visibility " + view.visibility)
        }
    }
}
