package app.ui

import android.view.View
import com.google.android.material.sidesheet.SideSheetBehavior

/**
 * Each method casts target to a different type, so an instance works only through the method whose
 * cast matches its target.
 */
class ActionTrigger(private val target: Any, private val value: Int) : ValueTransform, V.t_2, Q4.e_2 {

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

    override fun apply(instance: Any?): Any? {
        val storageRecord = instance as e0.g_2
        val mutablePrefs = storageRecord.toMutablePreferences()
        val keyRef = B2.g4_2.b(target as String)
        val raw = value as Int
        mutablePrefs.b(keyRef, raw)
        return N4.f_2.b(mutablePrefs)
    }
}
