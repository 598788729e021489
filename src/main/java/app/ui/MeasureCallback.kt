/*
 * Serves three callback roles over the same four Any fields. a measures a whole line and passes
 * the width to a holder. b rounds a line's width up, records it per line, and keeps the running
 * maximum. d cancels a view animation. Each method casts the fields differently, so calling one
 * whose casts do not match how the fields were filled throws ClassCastException.
 */
package app.ui

import android.util.Log
import android.view.View

// Callback for line measuring passes, also used to cancel a fragment animation
class MeasureCallback : z4.e_2, z4.f_2, Q.b_2 {

    private val owner: Any
    private val manager: Any
    private val info: Any
    private val extra: Any?

    // Constructor 1: (owner, manager, info, extra)
    constructor(owner: Any, manager: Any, info: Any, extra: Any) {
        this.owner = owner
        this.manager = manager
        this.info = info
        this.extra = extra
    }

    // Constructor 2: (measurer, paint, width holder, per-line widths or null)
    constructor(manager: n4.d_2, info: n4.c_2, owner: C4.g_2, extra: IntArray?) {
        this.manager = manager
        this.info = info
        this.owner = owner
        this.extra = extra
    }

    override fun a(line: Int, lineInfo: z4.h_2, flag: X0.c_2) {
        // Width of the whole line
        val layoutState = owner as LayoutState
        val raw = (manager as n4.d_2).c(lineInfo, 0, lineInfo.b, info as n4.c_2)
        val measuredWidth = raw.toInt()

        // While the layout state reports running, the width is passed to the holder together with
        // its field e. Otherwise nothing is stored and flag.a is set to true.
        if (layoutState.isRunning()) {
            val holder = extra as C4.d_2
            holder.a(holder.e, measuredWidth)
        } else {
            flag.a = true
        }
    }

    override fun b(line: Int, lineInfo: z4.h_2, directions: A4.c_2) {
        // Track the widest line, rounded up
        val backingCharArray = lineInfo.getBackingCharArray()
        val length = lineInfo.b
        val m = (manager as n4.d_2).d(backingCharArray, length, info as n4.c_2)
        // The width is rounded up to a whole int, so 12.2 becomes 13. Field a of the holder only
        // ever grows, so it ends as the widest line seen.
        val ceilPlus = Math.ceil(m.toDouble()).toInt()
        val painter = owner as C4.g_2
        if (ceilPlus > painter.a) {
            painter.a = ceilPlus
        }
        // The per-line array is optional, and when it is given, line must be within its bounds.
        val offsets = extra as IntArray?
        if (offsets != null) {
            offsets[line] = ceilPlus
        }
    }

    override fun d() {
        val container = manager as n0.i_2
        val animationInfo = info as n0.e_2
        val operation = extra as n0.s0_2
        val animationView = owner as View
        // The animation is cleared and the view's transition is ended on the container before c()
        // is called on the info. The log line prints only when the FragmentManager tag is loggable
        // at level 2, which is VERBOSE.
        animationView.clearAnimation()
        container.getContainer().endViewTransition(animationView)
        animationInfo.c()
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Animation from operation $operation has been cancelled.")
        }
    }
}
