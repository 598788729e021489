package app.task2

// Library branches of the merged class TaskRunnable, moved aside unchanged.
// They are pieces of sora-editor, androidx.core (ActivityRecreator), activity, fragment,
// transition, emoji2 (font metadata loader), material (carousel, keyboard, timepicker, side
// sheet, text-field end icons) and zxing-android-embedded that no app code constructs. This
// file stays out of the build (pom.xml <app.excluded>); TaskRunnable.kt keeps the app branches
// with their kind numbers.

import android.app.Activity
import android.os.Build
import android.os.Trace
import android.view.View
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.journeyapps.barcodescanner.BarcodeView
import compat.FileBufferReader
import compat.MetadataParser
import compat.TraceSections
import controllers.ControllerHolder
import dispatch.Dismisser
import dispatch.PendingRunner
import editorui.Attachable
import editorui.CompletionPopupController
import editorui.LoadableView
import editorui.LoadingLayout
import editorui.Refreshable
import emoji.EmojiMetadataHolder
import emoji.FontRequestWorker
import endicons.DropdownController
import endicons.Toggleable
import fragmentcore.BaseFragment
import fragmentcore.TransitionUtils
import app.compat.ActivityLifecycleCallbacks
import app.compat.ActivityRecreateHelper
import editor.events.ValueHolder
import results.ResultHolder
import scanner.ScannerSetup
import tasks.PairTaskRunnable
import typeface.TypefaceFactory


class TaskRunnableLibrary(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {
    override fun run() {
        val thiz: Any = target
        when (kind) {
            1  -> (thiz as Refreshable).refresh()
            2  -> (thiz as io.github.rosemoe.sora.widget.CodeEditor).X()
            3  -> {
                (thiz as ValueHolder).ref.get()
            }
            // The loading state is checked when the task runs, so a request cleared after posting
            // shows nothing.
            5  -> with(thiz as LoadableView) { if (loadingRequested) (layout as LoadingLayout).setLoading(true) }
            6  -> (thiz as CompletionPopupController).let { cb ->
                val pos = cb.position
                // While the popup is showing, the window updates only when not suppressed. When
                // hidden, any non-null position updates it.
                if (cb.popup.isShowing) {
                    if (!cb.suppressed && pos != null) {
                        cb.editor.diagnostics
                        cb.updateWindow()
                    }
                } else if (pos != null) {
                    cb.editor.diagnostics
                    cb.updateWindow()
                }
            }
            7  -> (thiz as Attachable).attach()
            8  -> {
                val activity = thiz as Activity
                if (!activity.isFinishing) {
                    val sdk = Build.VERSION.SDK_INT
                    // From API 28 a plain recreate() is used directly.
                    if (sdk >= 28) {
                        activity.recreate()
                    } else {
                        // Older releases relaunch through the activity thread by reflection;
                        // any failure falls back to a plain recreate()
                        val needsRelaunch = sdk == 26 || sdk == 27
                        // The relaunch method is required only on 26 and 27, and at least one stop
                        // method must have been found. Otherwise a plain recreate() follows.
                        val relaunchMethod = ActivityRecreateHelper.requestRelaunchMethod
                        if ((!needsRelaunch || relaunchMethod != null) &&
                            (ActivityRecreateHelper.performStopMethod != null ||
                                    ActivityRecreateHelper.performStopLegacyMethod != null)) {
                            try {
                                val token = ActivityRecreateHelper.tokenField.get(activity)
                                if (token != null) {
                                    val thread = ActivityRecreateHelper.mainThreadField.get(activity)
                                    if (thread != null) {
                                        val application = activity.application
                                        val callbacks = ActivityLifecycleCallbacks(activity)
                                        application.registerActivityLifecycleCallbacks(callbacks)
                                        val handler = ActivityRecreateHelper.mainHandler
                                        // Callbacks are registered and their task is posted before
                                        // the relaunch, so they are in place when it happens.
                                        handler.post(PairTaskRunnable(callbacks, token, 6, false))
                                        try {
                                            if (needsRelaunch) relaunchMethod!!.invoke(
                                                thread, token,
                                                null, null,
                                                0, false, null, null,
                                                false, false)
                                            else activity.recreate()
                                        } finally {
                                            // Posted in finally, so this follow-up runs even when
                                            // the relaunch throws.
                                            handler.post(PairTaskRunnable(application, callbacks, 7, false))
                                        }
                                        // Returning here skips the fallback, so the activity is
                                        // not recreated twice.
                                        return
                                    }
                                }
                            } catch (e: Throwable) {
                                // fall through to a plain recreate()
                            }
                        }
                        // Reached when the token or thread is null, a lookup failed, or reflection
                        // threw.
                        activity.recreate()
                    }
                }
            }
            13 -> (thiz as CarouselLayoutManager).y0()
            14 -> (thiz as View).let { v ->
                v.context.getSystemService(
                    android.view.inputmethod.InputMethodManager::class.java)!!
                    .showSoftInput(v, 1)
            }
            15 -> (thiz as com.google.android.material.timepicker.e_2).l()
            16 -> (thiz as PendingRunner).let {
                // Runs the pending task at most once. If it throws, the field is not cleared.
                it.pendingRunnable?.run(); it.pendingRunnable = null
            }
            17 -> Dismisser.dismiss(thiz as Dismisser)
            18 -> (thiz as BottomSheetHolder).let { h ->
                h.posted = false
                val behavior = h.behavior as SideSheetBehavior<*>
                val runner = behavior.k
                // Settling continues while the runner reports progress. Otherwise the target state
                // is applied directly when i is 2.
                if (runner != null && runner.continueSettling()) h.settleTo(h.targetState)
                else if (behavior.i == 2) behavior.setStateInternal(h.targetState)
            }
            19 -> ScannerSetup.setup((thiz as ResultHolder).view as BarcodeView)
            // Loads the emoji font and hands the metadata (or the failure) to the callback
            20 -> {
                val worker = thiz as FontRequestWorker
                // With no callback registered, nothing is fetched.
                synchronized(worker.lock) { if (worker.callback == null) return }
                try {
                    val fontInfo = worker.fetchFont()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == 2) {
                        synchronized(worker.lock) {}
                    }
                    // Any non-zero result is routed to onFailed through the catch below.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    val repo = try {
                        // Each section is ended in a finally, so the nesting stays balanced when
                        // creation throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        TraceSections.begin("TypefaceCompat.createFromFontInfo")
                        val typeface = try {
                            TypefaceFactory.impl.createFromFontInfo(worker.context, arrayOf(fontInfo), 0)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer = FileBufferReader.mapFile(worker.context, fontInfo.uri)
                        // A file that cannot be mapped, or a null typeface, is reported as a
                        // failure.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            EmojiMetadataHolder(typeface, MetadataParser.read(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is re-read under the lock because it may have been cleared
                    // during loading. cleanUp runs after either outcome.
                    synchronized(worker.lock) { worker.callback?.onLoaded(repo) }
                    worker.cleanUp()
                } catch (e: Throwable) {
                    synchronized(worker.lock) { worker.callback?.onFailed(e) }
                    worker.cleanUp()
                }
            }
            21 -> (thiz as ControllerHolder).controller.let { h ->
                h.scheduled = false
                h.update()
            }
            22 -> (thiz as Toggleable).toggle(true)
            23 -> (thiz as DropdownController).let { s ->
                val popShowing = s.textView.isPopupShowing
                // The popup state is applied both through setChecked and the field.
                s.setChecked(popShowing)
                s.checked = popShowing
            }
            24 -> (thiz as TextInputLayout).d.requestLayout()
            25 -> {
                @Suppress("UNCHECKED_CAST")
                val views = thiz as ArrayList<View>
                // 4 is View.INVISIBLE.
                TransitionUtils.setVisibility(views, 4)
            }
            26 -> (thiz as BaseFragment).let { f ->
                f.lifecycleOwner.stateController.restore(f.savedState); f.savedState = null
            }
        }
    }
}
