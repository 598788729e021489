// Library roles of editor.events.ListenerAdapter, moved aside unchanged.
// Nothing in the app constructs these kinds; they need library internals that are not public
// (gson ConstructorConstructor helpers, fragment operations, sora-editor event handling, context
// menu and selection internals). This file stays out of the build (<app.excluded> in pom.xml).
// The app roles (bottom-nav select, activity result, switch children, file-editor autosave, kind 7)
// stay in ListenerAdapter.kt.
package editor.events

import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import java.lang.reflect.Constructor
import java.util.Collections

class ListenerAdapterLibrary(val target: Any?, val kind: Int) : m4.r_2, m4.o_2, G4.b_2, ObjectConstructor<Any?>, Q.b_2 {

    override fun construct(): Any? {
        return when (kind) {
            // kind 10 builds through the stored Constructor; any other kind treats target as a
            // Class.
            10 -> ConstructorConstructor.s(target as Constructor<*>)
            else -> ConstructorConstructor.e(target as Class<*>)
        }
    }

    override fun d() {
        (target as n0.s0_2).a()
    }

    override fun e(event: m4.n_2, unsubscribe: X0.c_2) {
        when (kind) {
            0 -> {
                val changeEvent = event as m4.d_2
                val holder = target as D4.h_2
                val action = changeEvent.action
                val range = holder.b
                // 插入（2）与删除（3）后调整所跟踪的范围
                if (action == 2) {
                    val start = changeEvent.changeStart.a
                    val length = changeEvent.changeEnd.a - start
                    val rangeStart = range.a
                    // An insert at or inside the range, both ends included, only extends the end.
                    // For example, 10..20 with 4 inserted at 15 becomes 10..24.
                    if (rangeStart <= start) {
                        val rangeEnd = range.b
                        if (rangeEnd >= start) {
                            range.b = rangeEnd + length
                        }
                    }
                    // An insert before the range shifts both ends. For example, 10..20 with 4
                    // inserted at 5 becomes 14..24.
                    if (rangeStart > start) {
                        range.a = rangeStart + length
                        range.b += length
                    }
                } else if (changeEvent.action == 3) {
                    val start = changeEvent.changeStart.a
                    val end = changeEvent.changeEnd.a
                    val length = end - start
                    val overlapStart = Math.max(start, range.a)
                    val overlapEnd = Math.min(end, range.b)
                    // Without overlap, only a deletion wholly before the range moves it. For
                    // example, 10..20 minus 5..8 becomes 7..17, and a deletion after 20 leaves it
                    // alone.
                    if (overlapEnd <= overlapStart) {
                        val rangeStart = range.a
                        if (rangeStart >= end) {
                            range.a = rangeStart - length
                            range.b -= length
                        }
                    } else {
                        // On overlap, the overlapped length comes off the end. If the range
                        // started after the deletion start, the range then moves back to begin
                        // there. For example, 10..20 minus 5..12 becomes 5..13, and 10..20 minus
                        // 15..25 becomes 10..15.
                        range.b -= overlapEnd - overlapStart
                        val rangeEnd = range.b
                        val rangeStart = range.a
                        if (rangeStart > start) {
                            val shift = rangeStart - start
                            range.a = rangeStart - shift
                            range.b = rangeEnd - shift
                        }
                    }
                }
            }
            1 -> {
                event as m4.d_2
                target as D4.o_2
            }
            2 -> {
                val changeEvent = event as m4.z_2
                val holder = target as D4.p_2
                if (!changeEvent.a()) {
                    holder.a()
                }
            }
            3 -> {
                val scrollEvent = event as m4.y_2
                val component = target as E4.a_2
                // When component.e is false, the subscription is flagged for removal and the event
                // is ignored.
                if (!component.e) {
                    unsubscribe.a = true
                } else {
                    val cause = scrollEvent.cause
                    // component.b() runs only for causes 2 to 5, when c(4) and d() both hold and
                    // the scroll moved more than 80 on either axis. Otherwise a(false) runs, but
                    // only if c(1) holds.
                    if (cause != 2 && cause != 3 && cause != 4 && cause != 5 || !component.c(4) ||
                        Math.abs(scrollEvent.endX - scrollEvent.startX) <= 80 &&
                        Math.abs(scrollEvent.endY - scrollEvent.startY) <= 80 || !component.d()
                    ) {
                        if (component.c(1)) {
                            component.a(false)
                        }
                    } else {
                        component.b()
                    }
                }
            }
            else -> (target as m4.o_2).f(event)
        }
    }

    override fun f(event: m4.n_2) {
        val menuEvent = event as m4.e_2
        val helper = target as F4.q_2
        val menu = menuEvent.menu
        val builder = F4.k_2(helper, 0)
        val context = helper.a.context
        val menuBuilder = F4.m_2(context, menu)
        builder.invoke(menuBuilder)
        @Suppress("UNCHECKED_CAST")
        for (spec in menuBuilder.c as ArrayList<F4.p_2>) {
            val targetMenu = menuBuilder.b
            // Items are added in list order, each with its group, id, order, title, enabled flag
            // and click listener.
            val item = targetMenu.add(spec.b, spec.c, spec.d, spec.e).setEnabled(spec.f).setOnMenuItemClickListener(spec.i)
            val iconRes = spec.h
            // A nonzero resource id wins. spec.g is used only when h is 0 and g is non-null.
            if (iconRes != 0) {
                item.setIcon(iconRes)
                continue
            }
            val icon = spec.g
            if (icon != null) {
                item.setIcon(icon)
            }
        }
        val title = menuBuilder.e
        // The header title is set after all items are added, and only when e is non-null.
        if (title != null) {
            menuBuilder.d.setHeaderTitle(title)
        }
    }

    override fun g(i: Int, items: Array<Any?>) {
        val holder: G4.d_2 = target as G4.t_2
        val editor = holder.a
        // Nothing happens when holder.a is null.
        if (editor != null) {
            val list = ArrayList<G4.s_2>()
            for (value in items) {
                // Every element must be a G4.s_2; any other value, null included, throws.
                list.add(value as G4.s_2)
            }
            // Sorting needs G4.s_2 to be Comparable. The sorted copy is what reaches E6.g_2; items
            // itself is left untouched.
            Collections.sort(list)
            editor.V(E6.g_2(1, holder, editor, list))
        }
    }
}
