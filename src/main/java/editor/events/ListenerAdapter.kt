/*
 * Routes navigation selections, activity results, preference changes and editor content changes to
 * the screen or list held in target. Navigation with kind 15 swaps the main activity's tabs by
 * menu id, while any other kind looks up the script project's bottom menu entry for the id and
 * chooses a fragment from its type string. A successful activity result finishes the payment
 * activity, a Boolean preference value shows or hides a list of preferences, and content changes
 * debounce the editor's change callback. Only onNavigationItemSelected and onReceive read kind;
 * the other two callbacks cast target regardless of it.
 */
package editor.events

import top.ralravex.script.R
import android.app.Activity
import android.util.Log
import android.view.MenuItem
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import app.home.HomeFragment
import app.home.ScriptHomeFragment
import app.home.TopicListFragment
import app.ui.fragment.AccountFragment
import app.ui.main.SettingsFragment
import app.ui.fragment.ProjectFilesFragment
import app.ui.main.WebViewFragment
import com.google.android.material.navigation.NavigationBarView
import io.github.rosemoe.sora.event.ContentChangeEvent
import io.github.rosemoe.sora.event.EventReceiver
import io.github.rosemoe.sora.event.Unsubscribe
import top.ralravex.script.MainActivity
import top.ralravex.script.ScriptActivity
import top.ralravex.script.project.Project
import top.ralravex.script.project.json.RalravexScriptJsonBottomMenu
import top.ralravex.script.ui.editor.FileEditorActivity
import top.ralravex.script.ui.home.activity.MembershipPackPayActivity

/**
 * One adapter serves several callback interfaces. kind picks the branch inside
 * onNavigationItemSelected and onReceive, and target is cast to whatever that branch expects. A
 * kind paired with the wrong target throws ClassCastException. The library roles of this class
 * are set aside in ListenerAdapterLibrary.kt.
 */
class ListenerAdapter(val target: Any?, val kind: Int) : EventReceiver<ContentChangeEvent>, Preference.OnPreferenceChangeListener,
    ActivityResultCallback<ActivityResult>, NavigationBarView.OnItemSelectedListener {

    /**
     * For a NavigationBarView listener, returning false keeps the tapped item from being shown as
     * selected, so every path that changes nothing returns false, except an unknown id under kind
     * 15.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val handled = true
        when (kind) {
            // Example: tapping item_2 while selectedNavItem is item_1 sets selectedNavItem to
            // item_2, puts SettingsFragment into the container and returns true.
            15 -> {
                val activity = target as MainActivity
                Log.d("debug", "select")
                // Reselecting the current item returns false and skips both the replacement and
                // the options menu refresh.
                if (activity.selectedNavItem == item.itemId) {
                    return false
                }
                // A known item id records itself as selected and replaces the contents of
                // R.id.fragment_container with its tab fragment. An unknown id changes nothing but still
                // refreshes the options menu and returns true.
                if (item.itemId == R.id.home_bottom_navigation_item_1) {
                    activity.selectedNavItem = R.id.home_bottom_navigation_item_1
                    val transaction = activity.fragmentManager.beginTransaction()
                    // Reordering lets the manager merge redundant operations with other pending
                    // transactions, and commit() schedules the replace to run later rather than
                    // immediately.
                    transaction.setReorderingAllowed(true)
                    transaction.replace(R.id.fragment_container, ProjectFilesFragment::class.java, null)
                    transaction.commit()
                } else if (item.itemId == R.id.home_bottom_navigation_item_2) {
                    activity.selectedNavItem = R.id.home_bottom_navigation_item_2
                    val transaction = activity.fragmentManager.beginTransaction()
                    transaction.setReorderingAllowed(true)
                    transaction.replace(R.id.fragment_container, SettingsFragment::class.java, null)
                    transaction.commit()
                } else if (item.itemId == R.id.home_bottom_navigation_item_3) {
                    activity.selectedNavItem = R.id.home_bottom_navigation_item_3
                    // The third and fourth tabs use supportFragmentManager, not
                    // fragmentManager.
                    val transaction = activity.supportFragmentManager.beginTransaction()
                    transaction.setReorderingAllowed(true)
                    transaction.replace(R.id.fragment_container, WebViewFragment::class.java, null)
                    transaction.commit()
                } else if (item.itemId == R.id.home_bottom_navigation_item_4) {
                    activity.selectedNavItem = R.id.home_bottom_navigation_item_4
                    val transaction = activity.supportFragmentManager.beginTransaction()
                    transaction.setReorderingAllowed(true)
                    transaction.replace(R.id.fragment_container, AccountFragment::class.java, null)
                    transaction.commit()
                }
                // Runs for every id that is not a reselection, known or not, so the options menu
                // is rebuilt after each change of selectedNavItem.
                activity.invalidateOptionsMenu()
                return handled
            }
            else -> {
                // Item ids double as keys into buttonMenus; an id with no
                // RalravexScriptJsonBottomMenu entry throws at the lookup or cast, already inside
                // this log line.
                val activity = target as ScriptActivity
                Log.d(
                    "debug",
                    "select" + item.itemId + ":" + (Project.info(activity).buttonMenus[item.itemId] as RalravexScriptJsonBottomMenu).type + ":" + activity.fragmentId
                )
                // Example: a menu of type "speech" under id 1 while fragmentId is 0 shows
                // TopicListFragment and sets fragmentId to 1; selecting the same id again falls
                // through to return false.
                if (activity.fragmentId != item.itemId) {
                    // 按底部菜单项的类型选择要显示的页面
                    val fragmentClass: Class<out Fragment>? =
                        if ((Project.info(activity).buttonMenus[item.itemId] as RalravexScriptJsonBottomMenu).type == "home") {
                            HomeFragment::class.java
                        } else if ((Project.info(activity).buttonMenus[item.itemId] as RalravexScriptJsonBottomMenu).type == "speech") {
                            TopicListFragment::class.java
                        } else if ((Project.info(activity).buttonMenus[item.itemId] as RalravexScriptJsonBottomMenu).type == "setting") {
                            ScriptHomeFragment::class.java
                        } else {
                            null
                        }
                    // A menu type other than home, speech or setting leaves fragmentId
                    // unchanged and returns false.
                    if (fragmentClass != null) {
                        activity.fragmentId = item.itemId
                        // This branch uses fragmentManager with R.id.script_fragment_container,
                        // unlike the MainActivity branch, which targets R.id.fragment_container.
                        val transaction = activity.fragmentManager.beginTransaction()
                        transaction.setReorderingAllowed(true)
                        transaction.replace(R.id.script_fragment_container, fragmentClass, null)
                        transaction.commit()
                        return handled
                    }
                }
                return false
            }
        }
    }

    /**
     * Only RESULT_OK is acted on: setResult(-1) passes that same value on to this activity's own
     * caller before finishing, and any other result code leaves the payment activity open.
     */
    override fun onActivityResult(result: ActivityResult) {
        val activityResult = result
        val activity: Activity = target as MembershipPackPayActivity
        if (activityResult.resultCode == Activity.RESULT_OK) {
            activity.setResult(-1)
            activity.finish()
        }
    }

    override fun onPreferenceChange(preference: Preference, value: Any?): Boolean {
        // A non-Boolean or null value throws here before any preference is changed.
        val visible = value as Boolean
        @Suppress("UNCHECKED_CAST")
        for (item in target as ArrayList<Preference>) {
            item.isVisible = visible
        }
        // true lets the preference store the new value.
        return true
    }

    /**
     * Only kind 7 reacts; every other kind ignores the event, and unsubscribe is never used here.
     */
    override fun onReceive(event: ContentChangeEvent, unsubscribe: Unsubscribe) {
        when (kind) {
            7 -> {
                val activity = target as FileEditorActivity
                // 内容变化后延迟 1 秒执行回调，重复变化会重新计时
                if (!activity.suppressChangeCallback) {
                    val handler = activity.handler
                    handler.removeCallbacks(activity.changeCallback)
                    handler.postDelayed(activity.changeCallback, 1000L)
                }
            }
        }
    }
}
