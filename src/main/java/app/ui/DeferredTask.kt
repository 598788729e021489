/*
 * Runs one of two UI actions picked by kind. Kind 1 hands a loaded list to a LogActivity, and kind
 * 2 swaps a pending dialog for a result dialog in a fragment. Both constructors only store the
 * four fields. run then casts owner and payload to the types the chosen kind expects, so a
 * mismatched pairing throws ClassCastException. Any other kind does nothing.
 */
package app.ui

import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import app.task2.ActionRunner
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale
import top.ralravex.script.ui.home.LogActivity

// Runnable that performs one of several deferred actions, chosen by kind
class DeferredTask : Runnable {

    private val kind: Int
    private val owner: Any
    private val position: Int
    private val payload: Any

    // Constructor 1: (position, owner, payload, kind)
    constructor(position: Int, owner: Any, payload: Any, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.position = position
        this.payload = payload
    }

    // Constructor 2: (owner, view callback, position, kind)
    constructor(owner: Any, payload: KeyEvent.Callback, position: Int, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.payload = payload
        this.position = position
    }

    override fun run() {
        when (kind) {
            1 -> {
                // Apply loaded entries to LogActivity
                val activity = owner as LogActivity
                val pos = position
                val list = payload as MutableList<Any>
                // The isDestroyed check keeps a task that runs after the activity is torn down
                // from touching its adapter or views.
                if (!activity.isDestroyed) {
                    activity.currentPage = pos
                    activity.adapter.setData(list)
                    activity.updatePager()
                    // Only a non-empty list posts a follow-up ActionRunner of kind 8 to the
                    // recycler view's queue, so it runs on a later pass after setData and
                    // updatePager.
                    if (list.size > 0) {
                        activity.recyclerView.post(ActionRunner(8, activity, list))
                    }
                }
            }
            2 -> {
                // Cleanup finished: close the pending dialog and show the result
                val fragment = owner as Fragment
                val alert = payload as AlertDialog
                // The pending dialog is dismissed before the result dialog is built, so the two
                // are not shown together.
                alert.dismiss()
                val builder = MaterialAlertDialogBuilder(fragment.requireContext(), 0)
                builder.setTitle("清理完成")
                // In this branch position holds a count rather than a page, and it fills the %d of
                // the message under the Chinese locale.
                builder.setMessage(String.format(Locale.CHINESE, "成功清理了 %d 个项目文件", position))
                builder.setPositiveButton("确定", null)
                builder.show()
            }
        }
    }
}
