/*
 * Wraps many small deferred actions in one Runnable: the instance stores a target and an integer
 * kind, and run() casts target to whatever that kind expects and performs a single step. Those
 * steps include repositioning a popup, showing a toast or keyboard, advancing a side sheet's
 * settle, running a pending task, recreating an activity and loading emoji font metadata. The work
 * happens only when run() is called, so flags such as loading, hovered or callback are read at
 * that moment, not when the dispatcher was built.
 */
package app.ui.handlers

import activityhost.ActivityHost
import activityhost.DeferredTask
import android.app.Activity
import android.os.Build
import android.os.Trace
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.datepicker.j
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.e_2
import com.journeyapps.barcodescanner.BarcodeView
import compat.ActivityRecreator
import compat.LifecycleCheckCallbacks
import components.ComponentPanel
import components.DiagnosticTooltip
import components.EditorPopup
import components.LoadingLayout
import components.LoadingWindow
import dialogs.DialogBuilder
import emoji.EmojiMetadataRepo
import emoji.FontMetadataLoader
import emojisupport.FontFileMapper
import emojisupport.MetadataReader
import emojisupport.TraceHelper
import endicon.ClearTextDelegate
import endicon.DropdownDelegate
import fragments.HostedFragment
import fragments.ViewVisibilityHelper
import io.github.rosemoe.sora.widget.CodeEditor
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicReference
import app.task.UploadPage
import scanner.ScannerHelper
import sheet.SettleTracker
import tasks.PostedTask
import timing.ScheduledCallback
import top.ralravex.script.ScriptActivity
import top.ralravex.script.js.Dialogs
import top.ralravex.script.js.floatDialogs.FloatDialogs
import top.ralravex.script.ui.editor.FileEditorActivity
import typeface.TypefaceFactory

class RunnableDispatcher(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as EditorPopup).updatePosition()
            1 -> (target as CodeEditor).X()
            2 -> (target as ScrollHandler).editorRef.get()
            // Duration 1 is Toast.LENGTH_LONG; the message says a file download is starting.
            3 -> Toast.makeText((target as UploadPage).hostContext, "文件开始下载···", 1).show()
            4 -> {
                val window = target as LoadingWindow
                // The loading indicator is shown only if the window still reports loading when
                // this runs.
                if (window.loading) (window.layout as LoadingLayout).setLoading(true)
            }
            5 -> {
                val tooltip = target as DiagnosticTooltip
                val cachedResult = tooltip.position
                // While the popup is visible and hovered, nothing is refreshed; otherwise, as when
                // it is hidden, the window updates only if a cached position exists.
                if (tooltip.getPopup().isShowing) {
                    if (tooltip.hovered) return
                    cachedResult?.let {
                        tooltip.getEditor().diagnostics
                        tooltip.updateWindow()
                    }
                } else {
                    cachedResult?.let {
                        tooltip.getEditor().diagnostics
                        tooltip.updateWindow()
                    }
                }
            }
            6 -> (target as ComponentPanel).refresh()
            7 -> (target as FileEditorActivity).saveContent()
            8 -> {
                val activity = target as Activity
                // A finishing activity is skipped, and from API 28 a plain recreate() is used.
                if (!activity.isFinishing) {
                    val sdk = Build.VERSION.SDK_INT
                    if (sdk >= 28) {
                        activity.recreate()
                    } else {
                        // Before API 28 the activity is relaunched through reflection; any failure falls back to recreate()
                        val needsRelaunch = sdk == 26 || sdk == 27
                        val relaunchMethod = ActivityRecreator.relaunchMethod
                        // The reflective path needs a stop-activity method in one of its two
                        // forms, and on API 26 and 27 also the relaunch method; otherwise control
                        // drops to the plain recreate() at the end.
                        if ((!needsRelaunch || relaunchMethod != null) && (ActivityRecreator.stopActivityFallbackMethod != null || ActivityRecreator.stopActivityMethod != null)) {
                            try {
                                // The activity token and main thread are read through reflected
                                // fields; if either is null, the path is abandoned for the plain
                                // recreate() below.
                                val token = ActivityRecreator.tokenField.get(activity)
                                if (token != null) {
                                    val mainThread = ActivityRecreator.mainThreadField.get(activity)
                                    if (mainThread != null) {
                                        val application = activity.application
                                        // Lifecycle callbacks are registered before the relaunch,
                                        // and a task carrying the token is posted to the main
                                        // handler; the finally block posts a second task with the
                                        // application and callbacks even when the relaunch throws.
                                        val callbacks = LifecycleCheckCallbacks(activity)
                                        application.registerActivityLifecycleCallbacks(callbacks)
                                        val handler = ActivityRecreator.mainHandler
                                        handler.post(PostedTask(callbacks, token, 4, false))
                                        try {
                                            if (needsRelaunch) {
                                                // The relaunch method is called on the main-thread
                                                // object with the token followed by fixed null, 0
                                                // and false values.
                                                relaunchMethod!!.invoke(mainThread, token, null, null, 0, false, null, null, false, false)
                                            } else {
                                                activity.recreate()
                                            }
                                        } finally {
                                            handler.post(PostedTask(application, callbacks, 5, false))
                                        }
                                        // Returning here skips the fallback, so a completed
                                        // reflective pass recreates the activity once.
                                        return
                                    }
                                }
                            } catch (t: Throwable) {
                            }
                        }
                        // Reached when a requirement is missing, a field is null, or anything in
                        // the reflective path threw.
                        activity.recreate()
                    }
                }
            }
            9 -> (target as CarouselLayoutManager).y0()
            10 -> {
                val view = target as View
                val imm = view.context.getSystemService(InputMethodManager::class.java)
                // Asks the input method to show the keyboard for this view with SHOW_IMPLICIT.
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
            11 -> (target as e_2).l()
            12 -> {
                val holder = target as DeferredTask
                val runnable = holder.pendingRunnable
                // The pending runnable runs at most once, because it is cleared after it runs; a
                // null field makes this a no-op.
                if (runnable != null) {
                    runnable.run()
                    holder.pendingRunnable = null
                }
            }
            13 -> ActivityHost.onIdle(target as ActivityHost)
            14 -> {
                val touchListener = target as SettleTracker
                // Clearing posted first lets the tracker be posted again.
                touchListener.posted = false
                val sheetBehavior = touchListener.behavior as SideSheetBehavior<*>
                val velocityTracker = sheetBehavior.k
                // If k is null or its g() returns false, the target state is applied only when i
                // equals 2; otherwise settling continues toward the same target state.
                if (velocityTracker == null || !velocityTracker.g()) {
                    if (sheetBehavior.i == 2) sheetBehavior.setStateInternal(touchListener.targetState)
                } else {
                    touchListener.continueSettling(touchListener.targetState)
                }
            }
            15 -> ScannerHelper.resume((target as j).b as BarcodeView)
            16 -> {
                val callback = target as ScheduledCallback
                // The scheduled flag is cleared before the pending work runs, so that work can
                // schedule another pass.
                callback.scheduler.scheduled = false
                callback.scheduler.runPending()
            }
            17 -> (target as ClearTextDelegate).animateIcon(true)
            18 -> {
                val compound = target as DropdownDelegate
                val isShowing = compound.autoCompleteView.isPopupShowing
                // Copies the popup's current showing state into both the dropdown's checked state
                // and its popupShowing field.
                compound.setDropdownChecked(isShowing)
                compound.popupShowing = isShowing
            }
            19 -> (target as TextInputLayout).d.requestLayout()
            20 -> {
                val helper = target as FontMetadataLoader
                synchronized(helper.lock) {
                    // Returns before any work if no callback is registered.
                    if (helper.callback == null) return
                }
                val throwable: Throwable = try {
                    val fontInfo = helper.retrieveFontInfo()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == 2) {
                        synchronized(helper.lock) {}
                    }
                    // Any nonzero result code throws an exception carrying the code, and the outer
                    // catch turns that into an onFailed call.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    val repo = try {
                        // Each begin here, through Trace or TraceHelper, is matched by a
                        // Trace.endSection on both the success and the exception path.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val fonts = arrayOf(fontInfo)
                        TraceHelper.beginSection("TypefaceCompat.createFromFontInfo")
                        val tf = try {
                            TypefaceFactory.impl.createFromFontInfo(helper.context, fonts, 0)
                        } finally {
                            Trace.endSection()
                        }
                        val bf = FontFileMapper.mapFile(helper.context, fontInfo.uri)
                        // A null typeface or an unmappable font file counts as a failure.
                        if (bf == null || tf == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        val created = try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            EmojiMetadataRepo(tf, MetadataReader.read(bf))
                        } catch (t: Throwable) {
                            Trace.endSection()
                            throw t
                        }
                        Trace.endSection()
                        created
                    } catch (t: Throwable) {
                        Trace.endSection()
                        throw t
                    }
                    Trace.endSection()
                    // The callback is read again under the lock, so if it has become null since
                    // the early check, nothing is called; cleanUp follows either outcome.
                    synchronized(helper.lock) {
                        val callback = helper.callback
                        callback?.onLoaded(repo)
                    }
                    helper.cleanUp()
                    return
                } catch (t: Throwable) {
                    // Any failure from font retrieval onward is kept here and reported through
                    // onFailed below.
                    t
                }
                synchronized(helper.lock) {
                    val callback = helper.callback
                    callback?.onFailed(throwable)
                }
                helper.cleanUp()
            }
            21 -> ViewVisibilityHelper.setVisibility(target as ArrayList<View>, 4)
            22 -> {
                val fragment = target as HostedFragment
                fragment.stateOwner.controller.performRestore(fragment.savedState)
                // savedState is cleared after the restore, so a later run does not apply it again.
                fragment.savedState = null
            }
            23 -> (target as ScriptActivity).refreshContent()
            24 -> Dialogs.showBuilder(target as DialogBuilder)
            else -> FloatDialogs.closeDialog(target as AtomicReference<*>)
        }
    }
}
