package app.ui

// Library members of the merged class ActionTrigger, moved aside unchanged:
// `d` is material SideSheetBehavior's accessibility state action, `g` a sora-editor layout task.
// Nothing in the app builds an ActionTrigger for them. This file stays out of the build (pom.xml
// <app.excluded>); ActionTrigger.kt keeps `apply`, the DataStore int write of KeyValueStore.

import android.view.View
import com.google.android.material.sidesheet.SideSheetBehavior

/**
 * Each method casts target to a different type, so an instance works only through the method whose
 * cast matches its target.
 */
class ActionTriggerLibrary(private val target: Any, private val value: Int) : ValueTransform, V.t_2 {

    override fun d(view: View?): Boolean {
        val helper = target as SideSheetBehavior<*>
        helper.setState(value)
        return true
    }

    override fun g(eventName: Int, args: Array<Any>?) {
        val helper = target as ActionTypeHelper
        val editor = helper.editor
        // The task is scheduled only when eventName is 0 or less and the helper holds an editor.
        if (editor == null || eventName > 0) return

        val task = DeferredTask(helper, editor, value, 0)
        editor.V(task)
    }
}
