// Library roles of app.dispatch.TaskDispatcher, moved aside unchanged.
// Nothing in the app constructs these; they need library internals that are not public
// (androidx.transition / fragment cancel listeners, Rhino OptRuntime, sora-editor event receiver
// and diagnostic hover popup). This file stays out of the build (<app.excluded> in pom.xml); the
// app roles (screen-capture switch sync, DataStore writes) stay in TaskDispatcher.kt.
package app.dispatch

import F4.h_2
import F4.w_2
import O0.x_2
import Q.b_2
import X0.c_2
import app.task2.ActionRunner
import app.task2.TaskRunnable
import m4.n_2
import m4.o_2
import m4.r_2
import m4.t_2
import n0.s0_2
import android.animation.Animator
import android.util.Log
import org.mozilla.javascript.Context
import org.mozilla.javascript.ContextAction
import org.mozilla.javascript.Script
import org.mozilla.javascript.optimizer.OptRuntime

class TaskDispatcherLibrary(
    private val kind: Int,
    private val target: Any?,
    private val payload: Any?
) : r_2, o_2, b_2, ContextAction {

    override fun d() {
        when (kind) {
            CANCEL_CLICKS -> {
                val task = target as x_2
                // task.d() runs before the runnable, and this order is kept.
                task.d()
                val runnable = payload as ActionRunner
                runnable.run()
            }

            else -> {
                val fragment = payload as s0_2
                val animator = target as Animator
                animator.end()
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "Animator from operation $fragment has been canceled.")
                }
            }
        }
    }

    override fun run(context: Context): Any {
        val optRuntime = target as Array<String>
        return OptRuntime.b(optRuntime, payload as Script, context)
    }


    override fun e(eventTarget: n_2, event: c_2) {
        val predicate = target as h_2
        val loadOrS = payload as Function1<Any?, Boolean>?
        if (loadOrS == null || loadOrS.invoke(eventTarget)) {
            predicate.e()
        }
    }

    override fun f(event: n_2) {
        val hoverEvent = event as t_2
        val popup = target as w_2
        // Hover events are ignored entirely unless L() holds.
        if (popup.editor.L()) {
            val action = hoverEvent.causingEvent.action
            val callback = payload as TaskRunnable
            when (action) {
                ACTION_HOVER_MOVE -> {
                    if (!popup.H) {
                        // Updates only when M accepts the point and the pointer has moved more
                        // than 20 on either axis from popup.G. For example, moving from (100,100)
                        // to (115,125) triggers it because the y shift is 25.
                        if (popup.editor.M(hoverEvent.x, hoverEvent.y)) {
                            // 通过判断光标在X和Y方向上的移动距离判断鼠标是否移动
                            if (Math.abs(hoverEvent.x - (popup.G.first as Number).toFloat()) > 20.0f ||
                                Math.abs(hoverEvent.y - (popup.G.second as Number).toFloat()) > 20.0f
                            ) {
                                w_2.f(popup, hoverEvent)
                                // E packs two ints into one long with the first in the high 32
                                // bits, so 0x0000000300000005 splits into 3 and 5.
                                val position = popup.editor.E(hoverEvent.x, hoverEvent.y)
                                // 拆分打包在long中的两个int
                                popup.z =
                                    (popup.editor.text.indexer as z4.a_2).x(
                                        (position shr 32).toInt(),
                                        (position and 0xffffffffL).toInt()
                                    )
                                w_2.g(popup, callback)
                            }
                        } else {
                            popup.z = null
                            w_2.g(popup, callback)
                        }
                    }
                }
                ACTION_HOVER_ENTER -> {
                    // Any pending callback is removed first, so a run queued by an earlier hover
                    // does not fire after re-entry.
                    popup.editor.removeCallbacks(callback)
                    popup.h()
                    w_2.f(popup, hoverEvent)
                }
                ACTION_HOVER_EXIT -> {
                    popup.z = null
                    if (!popup.H) {
                        w_2.g(popup, callback)
                        w_2.f(popup, hoverEvent)
                    }
                }

                else -> {}
            }
        }
    }

    private companion object {
        const val CLEAR_AUTO = 0
        const val CANCEL_CLICKS = 3
        const val WRITE_STRING = 7
        const val WRITE_STRING_SET = 8
        const val FLUSH_INT_BUFFER = 9
        /**
         * These compare against Android MotionEvent hover action codes, not kinds, so sharing
         * values 7 and 9 with the kind constants does not clash.
         */
        const val ACTION_HOVER_MOVE = 7
        const val ACTION_HOVER_ENTER = 9
        const val ACTION_HOVER_EXIT = 10
    }
}
