package app.ui

import android.content.Intent
import android.content.IntentSender
import android.view.KeyEvent
import app.task2.ActionRunner
import app.ui.fragment.AccountFragment
import io.github.rosemoe.sora.widget.CodeEditor
import java.io.Serializable
import java.util.Locale
import top.ralravex.script.ui.home.LogActivity

// Runnable that performs one of several deferred actions, chosen by kind
class DeferredTask : Runnable {

    /**
     * kind selects the branch in run(). owner and payload are cast there to what that branch
     * expects, so a mismatched pair throws ClassCastException.
     */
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
            0 -> {
                // Layout done: clear the busy state when editor and request id still match
                val helper = owner as ActionTypeHelper
                val editor = helper.editor
                // Reference check: a task queued for an editor that has since been replaced does
                // nothing.
                if (editor === payload) {
                    val current = helper.generation
                    // The busy state is cleared only when position still equals the helper's
                    // current generation.
                    if (position == current.get()) {
                        val codeEditor = payload as CodeEditor
                        codeEditor.setLayoutBusy(false)
                        codeEditor.getEventHandler().h(0f, 0f, false)
                    }
                }
            }
            1 -> {
                // Apply loaded entries to LogActivity
                val activity = owner as LogActivity
                val pos = position
                val list = payload as MutableList<Any>
                // Once the activity is destroyed, nothing is touched.
                if (!activity.destroyed) {
                    activity.currentPage = pos
                    activity.adapter.setData(list)
                    activity.updatePager()
                    // The follow-up is posted to the recycler view's queue after setData. It is
                    // skipped for an empty list.
                    if (list.size > 0) {
                        activity.recyclerView.post(ActionRunner(8, activity, list))
                    }
                }
            }
            2 -> {
                // Cleanup finished: close the pending dialog and show the result
                val fragment = owner as AccountFragment
                val alert = payload as i.l_2
                alert.dismiss()
                val builder = W2.b_2(fragment.E(), 0)
                builder.a.d = "清理完成"
                // position carries the count here, formatted with Locale.CHINESE.
                builder.a.f = String.format(Locale.CHINESE, "成功清理了 %d 个项目文件", position)
                builder.f("确定", null)
                builder.c()
            }
            3 -> {
                // Dispatch a synchronous activity result
                val result = (payload as g.a_2).getValue()
                val registry = owner as d.j
                val key = registry.a.get(position) as String?
                if (key != null) {
                    val record = registry.e.get(key) as f.e_2?
                    if (record == null || record.a == null) {
                        val callbackResult = result
                        registry.g.remove(key)
                        registry.f_3.put(key, callbackResult)
                    } else {
                        val callback: f.b_2<Any> = record.a as f.b_2<Any>
                        // Delivered only if key was still in d, so each entry is served at most
                        // once.
                        if (registry.d.remove(key)) {
                            callback.b(result)
                        }
                    }
                }
            }
            4 -> {
                // Report a failed IntentSender launch as a result
                val intent = Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra(
                        "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                        payload as IntentSender.SendIntentException?
                    )
                val registry = owner as d.j
                // 0 equals Activity.RESULT_CANCELED. The exception travels in the Intent extra.
                registry.a(position, 0, intent)
            }
            else -> {
                // Pass the value on to the holder's receiver
                val eventHolder = owner as v0.a_2
                val dataHolderSink = eventHolder.b
                dataHolderSink.c(position, payload as Serializable)
            }
        }
    }
}
