/*
 * Wraps one UI action as a Runnable: kind picks the action, and target is cast to the type that
 * action needs. Each run performs only that action, so a target of the wrong type fails with a
 * ClassCastException.
 */
package app.task2

import app.dispatch.ScriptListAdapter
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.ui.fragment.AccountFragment
import app.ui.fragment.ProjectFilesFragment
import java.util.concurrent.atomic.AtomicReference
import top.ralravex.script.ScriptActivity
import top.ralravex.script.js.Dialogs
import top.ralravex.script.js.floatDialogs.FloatDialogs

class TaskRunnable(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {
    override fun run() {
        val thiz: Any = target
        when (kind) {
            0  -> FloatDialogs.removeConfirmDialog(
                thiz as AtomicReference<View>)
            4  -> Toast.makeText(
                (thiz as ScriptListAdapter).host,
                "\u6587\u4ef6\u5f00\u59cb\u4e0b\u8f7d\u00b7\u00b7\u00b7",
                Toast.LENGTH_LONG).show()
            9  -> (thiz as top.ralravex.script.ui.editor.FileEditorActivity).autoSaveContent()
            // Makes the image square by setting its height to its current width.
            10 -> (thiz as ImageView).let { v ->
                val lp = v.layoutParams
                // Only a positive width is copied, so a zero width leaves the height as it was.
                if (v.width > 0) {
                    lp.height = v.width
                    v.layoutParams = lp
                }
            }
            11 -> (thiz as ProjectFilesFragment).checkLogin()
            12 -> (thiz as AccountFragment).refreshAccountState()
            27 -> (thiz as ScriptActivity).refreshMenu()
            else -> Dialogs.focusInputField(thiz as AlertDialog)
        }
    }
}
