package app.ui

// Library branches of the merged class DeferredTask, moved aside unchanged:
// kind 0 is a sora-editor layout task, kinds 3 and 4 are androidx.activity's
// ActivityResultRegistry launch, the last an unknown library receiver. Nothing in the app builds a
// DeferredTask of these kinds. This file stays out of the build (pom.xml <app.excluded>);
// DeferredTask.kt keeps kinds 1 and 2.

import android.content.Intent
import android.content.IntentSender
import io.github.rosemoe.sora.widget.CodeEditor
import java.io.Serializable

class DeferredTaskLibrary(
    private val position: Int,
    private val owner: Any,
    private val payload: Any,
    private val kind: Int,
) : Runnable {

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
