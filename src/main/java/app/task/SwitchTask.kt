/*
 * Runs one of many small actions, chosen by the integer kind, on the stored target, and casts
 * target to whatever type that branch needs. A caller builds an instance and hands it to a view
 * post, an executor or the event thread; nothing happens until run() is invoked. Some branches
 * schedule themselves again. The auto-scroll branch reposts this same instance each animation
 * frame, the task-runner branch resubmits itself to the executor when a task throws, and kind 17
 * queues a kind 16 wrapper around itself. A kind paired with a target of the wrong type fails at
 * that branch's cast.
 */
package app.task

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView
import androidx.drawerlayout.widget.DrawerLayout
import api.ApiClient
import app.core.AppHelper
import app.effect.ToolbarActionBar
import bottomsheet.BottomSheetHolder
import com.alipay.sdk.app.H5PayActivity
import com.alipay.sdk.app.PayResultActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import common.ConnectionResult
import compat.ViewCompat
import connection.ApiConnection
import connection.ConnectionRegistry
import connection.SignInCoordinator
import crash.ErrorLogger
import customview.ViewDragHelper
import drawer.DrawerLayoutParams
import drawer.ViewDragCallback
import engineio.EngineSocket
import engineio.PingTimeoutTask
import engineio.SocketTask
import engineio.UpgradeState
import fragment.BaseFragment
import fragment.DialogFragment
import fragment.FragmentManager
import menu.MenuBuilder
import okhttp3.internal.concurrent.TaskRunner
import parser.Packet
import persistence.SQLiteEventStore
import scheduling.DeferredCall
import scheduling.WorkInitializer
import socketio.Manager
import socketio.ReconnectTimerTask
import tasks.CompletionSource
import thread.EventThread
import transports.PollingTransport
import transports.WebSocketCallback
import transports.WebSocketTransport
import ui.ActivityHolder
import util.TaskLogger
import widget.DropDownListView
import widget.ListViewAutoScrollHelper
import java.util.logging.Level
import kotlin.concurrent.withLock

/**
 * Runs one of several deferred actions; [kind] selects the action and [target] is the object it works on.
 */
class SwitchTask(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {

    constructor(registry: ConnectionRegistry, source: CompletionSource) : this(source, 27)

    override fun run() {
        when (kind) {
            0 -> (target as H5PayActivity).finish()
            1 -> (target as ActivityHolder).activity.finish()
            2 -> (target as View).isEnabled = true
            3 -> {
                // Drains the task runner; when a task fails, this runnable is handed back to the backend before rethrowing.
                while (true) {
                    val taskRunner = target as TaskRunner
                    // awaitTaskToRun is called while holding the runner's lock; a null result
                    // means nothing is left to run, and the elvis return ends this runnable.
                    val task = taskRunner.lock.withLock {
                        taskRunner.awaitTaskToRun()
                    } ?: return
                    val logger = taskRunner.logger
                    val queue = task.queue!!
                    val loggable = logger.isLoggable(Level.FINE)
                    val startNs: Long
                    // Timing and log lines are produced only when FINE logging is enabled;
                    // otherwise startNs stays -1 and is never read.
                    if (loggable) {
                        startNs = System.nanoTime()
                        TaskLogger.log(logger, task, queue, "starting")
                    } else {
                        startNs = -1L
                    }
                    try {
                        try {
                            TaskRunner.runTask(taskRunner, task)
                        } catch (e: Throwable) {
                            // Before the exception leaves this thread, this same runnable is
                            // resubmitted to the backend executor under the lock, so another
                            // thread carries on draining tasks.
                            taskRunner.lock.withLock {
                                (taskRunner.backend as TaskRunner.RealBackend).executor.execute(this)
                            }
                            throw e
                        }
                    } catch (e: Throwable) {
                        // The outer catch logs the failed run with its elapsed time and then
                        // rethrows, so the error still reaches the executing thread.
                        if (loggable) {
                            TaskLogger.log(
                                logger, task, queue,
                                "failed a run in " + TaskLogger.formatDuration(System.nanoTime() - startNs)
                            )
                        }
                        throw e
                    }
                    if (loggable) {
                        TaskLogger.log(
                            logger, task, queue,
                            "finished run in " + TaskLogger.formatDuration(System.nanoTime() - startNs)
                        )
                    }
                }
            }
            4 -> {
                val bottomSheetHolder = target as BottomSheetHolder
                // Clearing settlingPosted first records that no settle runnable is pending, so a
                // later request may post one again.
                bottomSheetHolder.settlingPosted = false
                val behavior = bottomSheetHolder.behavior as BottomSheetBehavior<*>
                val viewDragHelper = behavior.viewDragHelper
                // While the drag helper is still moving the sheet, settling continues toward
                // targetState; once it stops, a behavior still in state 2 is given targetState as
                // its final state.
                if (viewDragHelper != null && viewDragHelper.continueSettling()) {
                    bottomSheetHolder.continueSettlingToState(bottomSheetHolder.targetState)
                } else if (behavior.state == 2) {
                    behavior.setStateInternal(bottomSheetHolder.targetState)
                }
            }
            5 -> (target as PayResultActivity).finish()
            6 -> {
                val helper = target as ListViewAutoScrollHelper
                // Nothing happens unless animating is set; each frame either ends the animation or
                // scrolls once and reposts.
                if (helper.animating) {
                    val needsReset = helper.needsReset
                    val scroller = helper.scroller
                    // A pending reset restarts the scroller clock at the current animation time
                    // and clears stopTime, so the ramp starts over.
                    if (needsReset) {
                        helper.needsReset = false
                        val startTime = AnimationUtils.currentAnimationTimeMillis()
                        scroller.startTime = startTime
                        scroller.stopTime = -1L
                        scroller.deltaTime = startTime
                        scroller.stopValue = 0.5f
                    }
                    // The animation ends when a stop time was set and the ramp-down period after
                    // it has passed, or when shouldAnimate returns false.
                    if (scroller.stopTime > 0L &&
                        AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.effectiveRampDown ||
                        !helper.shouldAnimate()
                    ) {
                        helper.animating = false
                    } else {
                        val needsCancel = helper.needsCancel
                        val targetView = helper.target
                        // A single ACTION_CANCEL (action 3) is sent to the target view so it
                        // abandons the touch sequence already in progress.
                        if (needsCancel) {
                            helper.needsCancel = false
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val event = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0)
                            targetView.onTouchEvent(event)
                            event.recycle()
                        }
                        // A deltaTime of zero means the scroller was never started, so no elapsed
                        // time can be measured.
                        if (scroller.deltaTime == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val currentTime = AnimationUtils.currentAnimationTimeMillis()
                        val value = scroller.getValueAt(currentTime)
                        val elapsed = currentTime - scroller.deltaTime
                        scroller.deltaTime = currentTime
                        // The factor 4v - 4v² equals 4v(1 - v), which is 0 at v = 0 or 1 and peaks
                        // at 1 when v = 0.5. For example, 16 ms elapsed at v = 0.5 with
                        // targetVelocityY 2 scrolls 16 × 1 × 2 = 32 pixels, and toInt truncates
                        // toward zero.
                        val delta = (elapsed * (value * 4.0f + -4.0f * value * value) * scroller.targetVelocityY).toInt()
                        helper.listView.scrollListBy(delta)
                        val animatorMap = ViewCompat.viewPropertyAnimatorMap
                        // Reposting this instance schedules the next frame; the loop stops only
                        // through the branch that clears animating.
                        targetView.postOnAnimation(this)
                    }
                }
            }
            7 -> {
                try {
                    // Any exception from log cleanup is reported through ErrorLogger and does not
                    // propagate to the running thread.
                    AppHelper.cleanOldLogs(target as AppHelper)
                } catch (e: Exception) {
                    ErrorLogger.logErrorBugly(e)
                }
            }
            8 -> (target as ViewDragHelper).setDragState(0)
            9 -> {
                val initializer = target as WorkInitializer
                val guard = initializer.guard
                val call = DeferredCall(initializer, 0)
                (guard as SQLiteEventStore).runCriticalSection(call)
            }
            10 -> {
                val timerTask = target as ReconnectTimerTask
                // skipReconnect is checked again after reconnect_attempt is emitted, because a
                // listener of that event may set it and so cancel the attempt before it is queued.
                if (!(timerTask.manager as Manager).skipReconnect) {
                    Manager.logger.fine("attempting reconnect")
                    val manager = timerTask.manager as Manager
                    // The current backoff attempt count is passed as the event argument.
                    manager.emit("reconnect_attempt", manager.backoff.attempts)
                    if (!manager.skipReconnect) {
                        val callback = DeferredCall(this, 2)
                        // The reconnect itself is queued on the event thread as a kind 14
                        // TaskAction, with a DeferredCall wrapping this runnable as its callback.
                        EventThread.exec(TaskAction(14, manager, callback))
                    }
                }
            }
            11 -> {
                val socket = (target as PingTimeoutTask).socket
                // Nothing happens when readyState is 4; otherwise the socket closes with the
                // reason "ping timeout" and no error object.
                if (socket.readyState != 4) {
                    socket.onClose("ping timeout", null)
                }
            }
            12 -> {
                val socketTask = target as SocketTask
                val state = socketTask.target as UpgradeState
                // The upgrade goes ahead only if the probe has not failed and readyState is not 4.
                // The one-element arrays are shared with the code that started the upgrade, which
                // is how this task sees the failure flag and the probed transport.
                if (!state.failed[0] && 4 != state.socket.readyState) {
                    EngineSocket.logger.fine("changing transport and sending upgrade packet")
                    val upgradeState = socketTask.target as UpgradeState
                    // The stored cleanup runs first; then the probed transport becomes the
                    // socket's transport and receives an upgrade packet through a kind 19
                    // TaskAction on the event thread.
                    upgradeState.cleanup[0].run()
                    EngineSocket.setTransport(upgradeState.socket, upgradeState.transport[0])
                    val packets = arrayOf(Packet("upgrade", null))
                    val transport = upgradeState.transport[0]
                    EventThread.exec(TaskAction(19, transport, packets))
                    upgradeState.socket.emit("upgrade", upgradeState.transport[0])
                    // The transport slot is cleared and upgrading is reset before flush, so flush
                    // runs with the upgrade already finished.
                    upgradeState.transport[0] = null
                    val socket = upgradeState.socket
                    socket.upgrading = false
                    socket.flush()
                }
            }
            13 -> {
                val transport = target as PollingTransport
                // The transport is marked writable before drain is emitted, so drain listeners can
                // write at once.
                transport.writable = true
                transport.emitEvent("drain")
            }
            // Runs the SwitchTask nested in the SocketTask directly on the calling thread, with no
            // further scheduling.
            14 -> ((target as SocketTask).target as SwitchTask).run()
            15 -> {
                val transport = (target as WebSocketCallback).transport
                val logger = WebSocketTransport.logger
                // readyState is changed before close is emitted, so close listeners already see
                // the new state.
                transport.readyState = 3
                transport.emitEvent("close")
            }
            16 -> {
                val transport = (target as SwitchTask).target as WebSocketTransport
                transport.writable = true
                transport.emitEvent("drain")
            }
            // Defers the drain to the next event-loop tick: the new kind 16 task wraps this one,
            // and kind 16 reads this task's target as a WebSocketTransport.
            17 -> EventThread.nextTick(SwitchTask(this, 16))
            18 -> {
                val actionBar = target as ToolbarActionBar
                val callback = actionBar.windowCallback
                val menu = actionBar.getMenu()
                val menuBuilder = if (menu is MenuBuilder) menu else null
                // Item-change dispatch is suspended while the menu is cleared and rebuilt, and the
                // finally block resumes it even if a window callback throws.
                menuBuilder?.stopDispatchingItemsChanged()
                try {
                    menu.clear()
                    // If the window callback declines to create or prepare the panel menu, the
                    // menu is cleared again and left empty.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear()
                    }
                } finally {
                    menuBuilder?.startDispatchingItemsChanged()
                }
            }
            19 -> {
                val dragCallback = target as ViewDragCallback
                val edgeSize = dragCallback.dragger.edgeSize
                val absGravity = dragCallback.absGravity
                // Absolute gravity 3 is Gravity.LEFT; any other value is treated as the right edge
                // and looks up the drawer with gravity 5 (Gravity.RIGHT).
                val leftEdge = absGravity == 3
                val drawerLayout: DrawerLayout = dragCallback.drawerLayout
                val drawer: View?
                val childLeft: Int
                if (leftEdge) {
                    drawer = drawerLayout.findDrawerWithGravity(3)
                    // The peek position leaves edgeSize pixels of the drawer on screen. With a
                    // 300-pixel left drawer and edgeSize 20, childLeft is -300 + 20 = -280; on the
                    // right of a 1080-pixel layout it is 1080 - 20 = 1060.
                    childLeft = (if (drawer != null) -drawer.width else 0) + edgeSize
                } else {
                    drawer = drawerLayout.findDrawerWithGravity(5)
                    childLeft = drawerLayout.width - edgeSize
                }
                // The drawer slides only when it is less exposed than the peek position and its
                // lock mode is 0 (unlocked).
                if (drawer != null &&
                    (leftEdge && drawer.left < childLeft || !leftEdge && drawer.left > childLeft) &&
                    drawerLayout.getDrawerLockMode(drawer) == 0
                ) {
                    val layoutParams = drawer.layoutParams as DrawerLayoutParams
                    dragCallback.dragger.smoothSlideViewTo(drawer, childLeft, drawer.top)
                    layoutParams.isPeeking = true
                    drawerLayout.invalidate()
                    // Peeking one drawer closes the drawer on the opposite edge.
                    val otherDrawer = drawerLayout.findDrawerWithGravity(if (absGravity == 3) 5 else 3)
                    if (otherDrawer != null) {
                        drawerLayout.closeDrawer(otherDrawer)
                    }
                    // Children receive one ACTION_CANCEL, and childrenCanceledTouch stops a later
                    // peek from sending it again while the flag stays set.
                    if (!drawerLayout.childrenCanceledTouch) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val event = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0)
                        val childCount = drawerLayout.childCount
                        for (i in 0 until childCount) {
                            drawerLayout.getChildAt(i).dispatchTouchEvent(event)
                        }
                        event.recycle()
                        drawerLayout.childrenCanceledTouch = true
                    }
                }
            }
            20 -> {
                val endIconView = (target as TextInputLayout).endLayout.endIconView
                endIconView.performClick()
                // jumpDrawablesToCurrentState skips the state-change animations that the
                // programmatic click would otherwise start on the icon.
                endIconView.jumpDrawablesToCurrentState()
            }
            21 -> {
                val dialogFragment = target as DialogFragment
                dialogFragment.onDismissListener.onDismiss(dialogFragment.dialog)
            }
            22 -> {
                val fragment = target as BaseFragment
                if (fragment.animationInfo != null) {
                    fragment.ensureAnimationInfo()
                }
            }
            23 -> (target as FragmentManager).execPendingActions(true)
            24 -> (target as ApiConnection).handleConnected()
            25 -> {
                val client: ApiClient = ((target as DeferredCall).target as ApiConnection).client
                // The message starts with the client's runtime class name, so a client of class
                // x.ApiClient sends "x.ApiClient disconnecting because it was signed out."
                client.disconnect(client.javaClass.name + " disconnecting because it was signed out.")
            }
            26 -> (target as SignInCoordinator).callback.onConnectionFailed(ConnectionResult(4))
            27 -> throw NullPointerException()
            28 -> {
                val listView = target as DropDownListView
                // Clearing resolveHoverRunnable records that no hover resolution is pending before
                // the drawable state is refreshed.
                listView.resolveHoverRunnable = null
                listView.drawableStateChanged()
            }
            else -> {
                // Every kind not matched above, negative values included, lands here and needs a
                // SearchView.SearchAutoComplete target.
                val complete = target as SearchView.SearchAutoComplete
                // The keyboard is requested only while a show request is pending, and the flag is
                // then cleared so each request is served once.
                if (complete.hasPendingShowSoftInputRequest) {
                    (complete.context.getSystemService("input_method") as InputMethodManager)
                        .showSoftInput(complete, 0)
                    complete.hasPendingShowSoftInputRequest = false
                }
            }
        }
    }
}
