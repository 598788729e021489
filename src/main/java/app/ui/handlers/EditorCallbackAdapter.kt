/*
 * Routes many unrelated callbacks through one class: each instance holds a target object and an
 * integer kind, and each interface method casts target to the type that method or kind expects, so
 * a wrong pairing fails with ClassCastException only when the callback fires. Menu selection swaps
 * the fragment in a content container, and editor events adjust a composed range, scroll or fling
 * state, or schedule an autosave. Other methods fill context menus, sort selections, toggle
 * preference visibility or build objects. Kind matters only in onMenuItemSelected, onEvent and
 * construct.
 */
package app.ui.handlers

import android.util.Log
import android.view.MenuItem
import androidx.preference.Preference
import callbacks.ForwardingCallback
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import components.ContextMenuBuilder
import components.ContextMenuSource
import components.MenuBuilderHolder
import components.MenuEntry
import editorevent.ContentChangeEvent
import editorevent.ContextMenuEvent
import editorevent.EditorEvent
import editorevent.EventHandler
import editorevent.EventListener
import editorevent.FlingEvent
import editorevent.ScrollEvent
import eventbus.EventResult
import fling.FlingState
import fragments.FragmentTransactionRecord
import fragments.PendingOperation
import java.io.Serializable
import java.lang.reflect.Constructor
import java.util.ArrayList
import java.util.Collections
import java.util.Objects
import mainpages.DashboardFragment
import mainpages.ExplainFragment
import mainpages.HomeFragment
import mainpages.NotificationsFragment
import navigation.PreferenceListener
import oscompat.MenuListener
import app.task.ActionRunnable
import scriptpages.ScriptHomeFragment
import scriptpages.SettingFragment
import scriptpages.SpeechFragment
import selection.SelectionItem
import selection.SelectionListener
import selection.SelectionSource
import top.ralravex.script.MainActivity
import top.ralravex.script.R
import top.ralravex.script.ScriptActivity
import top.ralravex.script.project.Project
import top.ralravex.script.ui.editor.FileEditorActivity

class EditorCallbackAdapter(val target: Any, val kind: Int) : EventHandler, EventListener, SelectionListener, ForwardingCallback, ObjectConstructor<Any>, MenuListener, PreferenceListener {
    /**
     * Kind 14 serves the main activity's navigation. Reselecting the current item returns false
     * and changes nothing. A known item records its id and replaces the content of main_content
     * with a new instance of that page's fragment. An unknown id returns true with no change.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean = when (kind) {
        14 -> {
            val activity = target as MainActivity
            Log.d("debug", "select")
            if (activity.selectedItemId == item.itemId) {
                false
            } else if (item.itemId == R.id.navigation_home) {
                activity.selectedItemId = R.id.navigation_home
                // Home and dashboard build their transaction on pageFragmentManager, while explain
                // and notifications use supportFragmentManager.
                val fm = activity.pageFragmentManager
                val bt = FragmentTransactionRecord(fm)
                bt.reorderingAllowed = true
                bt.replace(R.id.main_content, bt.instantiate(HomeFragment::class.java))
                bt.commitInternal(false)
                true
            } else if (item.itemId == R.id.navigation_dashboard) {
                activity.selectedItemId = R.id.navigation_dashboard
                val fm = activity.pageFragmentManager
                val bt = FragmentTransactionRecord(fm)
                bt.reorderingAllowed = true
                bt.replace(R.id.main_content, bt.instantiate(DashboardFragment::class.java))
                bt.commitInternal(false)
                true
            } else if (item.itemId == R.id.navigation_explain) {
                activity.selectedItemId = R.id.navigation_explain
                val fm = activity.supportFragmentManager
                val bt = FragmentTransactionRecord(fm)
                bt.reorderingAllowed = true
                bt.replace(R.id.main_content, bt.instantiate(ExplainFragment::class.java))
                bt.commitInternal(false)
                true
            } else if (item.itemId == R.id.navigation_notifications) {
                activity.selectedItemId = R.id.navigation_notifications
                val fm = activity.supportFragmentManager
                val bt = FragmentTransactionRecord(fm)
                bt.reorderingAllowed = true
                bt.replace(R.id.main_content, bt.instantiate(NotificationsFragment::class.java))
                bt.commitInternal(false)
                true
            } else true
        }
        else -> {
            // Any other kind serves the script activity, whose menu item ids are used as keys into
            // the project's buttonMenus; the type string of that entry picks the fragment.
            val activity = target as ScriptActivity
            Log.d("debug", "select" + item.itemId + ":" + Project.info(activity).buttonMenus.get(item.itemId).type + ":" + activity.selectedItemId)
            if (activity.selectedItemId == item.itemId) {
                false
            } else {
                var clazz: Class<*>? = null
                if (Objects.equals(Project.info(activity).buttonMenus.get(item.itemId).type, "home")) {
                    clazz = ScriptHomeFragment::class.java
                } else if (Objects.equals(Project.info(activity).buttonMenus.get(item.itemId).type, "speech")) {
                    clazz = SpeechFragment::class.java
                } else if (Objects.equals(Project.info(activity).buttonMenus.get(item.itemId).type, "setting")) {
                    clazz = SettingFragment::class.java
                }
                // A type other than home, speech or setting, null included, leaves selectedItemId
                // untouched and returns false.
                if (clazz == null) {
                    false
                } else {
                    activity.selectedItemId = item.itemId
                    val fm = activity.pageFragmentManager
                    val bt = FragmentTransactionRecord(fm)
                    bt.reorderingAllowed = true
                    // Script pages go into flow_content rather than main_content.
                    bt.replace(R.id.flow_content, bt.instantiate(clazz))
                    bt.commitInternal(false)
                    true
                }
            }
        }
    }

    override fun forwardCallback() {
        // Completes the pending operation whatever the kind.
        val dispatcher = target as PendingOperation
        dispatcher.complete()
    }

    /**
     * Kinds 0, 2, 3 and 7 are handled inline; kinds without a branch forward the event to the
     * target's populateContextMenu, which for a target of this class means the method below,
     * expecting a context-menu event.
     */
    override fun onEvent(editorEvent: EditorEvent, result: EventResult) {
        when (kind) {
            // Kind 0 keeps the handler's composed range aligned with edits: action 2 grows or
            // shifts it by delta = changeEnd - changeStart, action 3 shrinks or shifts it for a
            // removed span, and other actions leave it alone.
            0 -> {
                val event = editorEvent as ContentChangeEvent
                val handler = target as ContentChangeHandler
                val action = event.action
                val composed = handler.composedRange
                if (action == 2) {
                    val startIdx = event.changeStart.index
                    val delta = event.changeEnd.index - startIdx
                    val startPos = composed.start
                    // A change starting inside the range, ends included, lengthens it, so 10..20
                    // with a change of length 5 at 15 becomes 10..25. A change before the start
                    // moves both ends, so one at 5 turns 10..20 into 15..25. startPos is read
                    // before any update, so both cases never apply together.
                    if (startPos <= startIdx && composed.end >= startIdx) {
                        composed.end += delta
                    }
                    if (startPos > startIdx) {
                        composed.start += delta
                        composed.end += delta
                    }
                } else if (event.action == 3) {
                    val startIdx = event.changeStart.index
                    val endIdx = event.changeEnd.index
                    val delta = endIdx - startIdx
                    // maxStart and minEnd bound the overlap of the removed span and the range; a
                    // non-positive overlap means they are disjoint, and only a range lying wholly
                    // after the removal moves back by its length.
                    val maxStart = Math.max(startIdx, composed.start)
                    val minEnd = Math.min(endIdx, composed.end)
                    if (minEnd <= maxStart) {
                        if (composed.start >= endIdx) {
                            composed.start -= delta
                            composed.end -= delta
                        }
                    } else {
                        // When they overlap, the overlap comes off the end, and a range starting
                        // inside the removal is pulled back to startIdx: with 10..20 and 5..15
                        // removed, overlap 5 gives 10..15, then inner 5 gives 5..10.
                        composed.end -= minEnd - maxStart
                        if (composed.start > startIdx) {
                            val inner = composed.start - startIdx
                            composed.start = composed.start - inner
                            composed.end = composed.end - inner
                        }
                    }
                }
            }
            1 -> {
                val event = editorEvent as ContentChangeEvent
                target as PendingHandler
            }
            2 -> {
                val scrollEvent = editorEvent as ScrollEvent
                val handler = target as ScrollHandler
                // Scroll events already consumed do not trigger the handler's update.
                if (!scrollEvent.isConsumed()) handler.update()
            }
            3 -> {
                val flingEvent = editorEvent as FlingEvent
                val flingState = target as FlingState
                // A disabled fling state marks the event consumed and does nothing else.
                if (!flingState.enabled) {
                    result.consumed = true
                } else {
                    val cause = flingEvent.cause
                    // Activation needs a cause from 2 to 5, mode 4, a displacement above 80 on
                    // either axis, and availability; a fling from (0,0) to (100,10) passes the
                    // distance test through x alone. If any condition fails, a state in mode 1 is
                    // deactivated.
                    if ((cause == 2 || cause == 3 || cause == 4 || cause == 5) && flingState.hasMode(4) && (Math.abs(flingEvent.endX - flingEvent.startX) > 80 || Math.abs(flingEvent.endY - flingEvent.startY) > 80) && flingState.isAvailable()) {
                        flingState.activate()
                    } else if (flingState.hasMode(1)) {
                        flingState.deactivate(false)
                    }
                }
            }
            7 -> {
                val event = editorEvent as ContentChangeEvent
                val host = target as FileEditorActivity
                // Unless autosave is suppressed, each content change cancels the queued
                // saveRunnable and queues it again with delay 1000, so a burst of quick edits
                // leaves a single save after the last one.
                if (!host.suppressAutoSave) {
                    val handler = host.saveHandler
                    handler.removeCallbacks(host.saveRunnable)
                    handler.postDelayed(host.saveRunnable, 1000)
                }
            }
            else -> (target as EventListener).populateContextMenu(editorEvent)
        }
    }

    override fun construct(): Any = when (kind) {
        // Kind 9 needs target to be a Constructor, and any other kind a Class; each goes to the
        // matching ConstructorConstructor helper.
        9 -> ConstructorConstructor.s(target as Constructor<*>)
        else -> ConstructorConstructor.e(target as Class<*>)
    }

    override fun onPreferenceChange(preference: Preference, serializable: Serializable) {
        // The new value must be a Boolean, or the cast throws. It sets the visibility of every
        // preference in the target list, and the preference argument itself is unused.
        val isShowIcon = serializable as Boolean
        val changedPreference = target as ArrayList<Preference>
        for (pre in changedPreference) {
            pre.isVisible = isShowIcon
        }
    }

    override fun onSelectionsChanged(selections: Array<Any>, source: Int) {
        val dispatcher = target as SelectionSource
        val editor = dispatcher.editor
        // Without an editor, nothing happens.
        if (editor != null) {
            val selectionList = ArrayList<SelectionItem>()
            for (selection in selections) {
                selectionList.add(selection as SelectionItem)
            }
            // The selections are copied into a typed list and sorted by natural ordering, then
            // wrapped in an ActionRunnable of kind 1 and handed to the editor.
            Collections.sort(selectionList)
            editor.V(ActionRunnable(1, dispatcher, editor, selectionList))
        }
    }

    override fun populateContextMenu(editorEvent: EditorEvent) {
        val menuEvent = editorEvent as ContextMenuEvent
        val contentEvent = target as ContextMenuSource
        val contextMenu = menuEvent.menu
        // invoke(holder) runs first; the loop and the header step below read only what it left in
        // the holder.
        val callback = ContextMenuBuilder(contentEvent, 0)
        val holder = MenuBuilderHolder(contentEvent.editor.context, contextMenu)
        callback.invoke(holder)
        val entries = holder.entries as ArrayList<MenuEntry>
        for (entry in entries) {
            val item = holder.menu.add(entry.groupId, entry.itemId, entry.order, entry.title)
            item.isEnabled = entry.enabled
            item.setOnMenuItemClickListener(entry.clickListener)
            // A nonzero icon resource wins over an icon object; with neither, the item gets no
            // icon.
            if (entry.iconRes != 0) {
                item.setIcon(entry.iconRes)
            } else if (entry.icon != null) {
                item.setIcon(entry.icon)
            }
        }
        val heading = holder.headerTitle
        // The header title is set only when one was provided.
        if (heading != null) {
            holder.contextMenu.setHeaderTitle(heading)
        }
    }
}
