// Library kinds of app.dispatch.DispatchTask, moved aside unchanged.
// Nothing in the app constructs these kinds; they need library internals that are not public
// (sora-editor highlight spans, emoji2 font-provider loader, fragment special-effects controller
// and transition bounds). This file stays out of the build (<app.excluded> in pom.xml); the app
// kinds stay in DispatchTask.kt with their numbers. Kind 12 is app code set aside with them: it
// calls the js KeyBoards module, which is missing from the tree, and nothing constructs it.
package app.dispatch

import android.graphics.Rect
import android.view.View
import app.effect.SpecialEffectHandler
import emoji.FontRequestWorker
import emoji.LoaderCallbackAdapter
import fragments.AnimationEffect
import fragments.DefaultEffectsController
import fragments.EffectsController
import fragments.FragmentOperation
import fragments.TransitionImpl
import highlight.ColorSpanGroup
import highlight.HighlightHolder
import io.github.rosemoe.sora.widget.CodeEditor
import loader.EmojiCompatLoader
import top.ralravex.script.js.KeyBoards
import support.FontProviderLookup
import support.LoadCallback
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor

class DispatchTaskLibrary(
    val selector: Int,
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (selector) {
            1 -> {
                val receiver = firstArg as HighlightHolder
                val signature = secondArg as CodeEditor
                // The spans are applied only if the holder is still bound to this same editor
                // instance, checked by identity. Results computed for an editor that has since
                // been replaced are dropped.
                if (receiver.editor === signature) {
                    val highlights = receiver.highlights
                    // The existing list is reused when present, so the spans replace the old ones
                    // instead of adding to them.
                    if (highlights != null) {
                        highlights.clear()
                    } else {
                        receiver.highlights = ArrayList()
                    }
                    for (colorSpan in thirdArg as ArrayList<ColorSpanGroup>) {
                        receiver.highlights.addAll(colorSpan.spans)
                    }
                    signature.setLayoutBusy(false)
                    // This scrolls by zero, so the editor's position stays the same.
                    signature.getEventHandler().scrollBy(0.0f, 0.0f, false)
                }
            }

            6 -> {
                val loader = firstArg as EmojiCompatLoader
                val callback = secondArg as LoadCallback
                val executor = thirdArg as ThreadPoolExecutor
                try {
                    val config = FontProviderLookup.lookup(loader.context)
                    if (config == null) {
                        // This exception is caught below, so a device without a provider reports
                        // through callback.onFailed instead of crashing.
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val metadataRepoLoader = config.getMetadataRepoLoader() as FontRequestWorker
                    // The executor is assigned under the loader's lock.
                    synchronized(metadataRepoLoader.lock) {
                        metadataRepoLoader.executor = executor
                    }
                    config.getMetadataRepoLoader().load(LoaderCallbackAdapter(callback, executor))
                } catch (e: Throwable) {
                    callback.onFailed(e)
                    // On any failure the executor is shut down after the callback is told.
                    executor.shutdown()
                }
            }

            7 -> {
                val list = firstArg as MutableList<Any?>
                val operation = secondArg as FragmentOperation
                // The operation is removed and its final state applied only once. If it is no
                // longer in the list, nothing happens.
                if (list.contains(operation)) {
                    list.remove(operation)
                    val view = operation.getFragment().rootView
                    operation.getFinalState().applyTo(view)
                }
            }

            8 -> TransitionImpl.computeBounds(
                secondArg as View?,
                thirdArg as Rect
            )

            9 -> {
                val visitor: EffectsController = firstArg as DefaultEffectsController
                val globalTransition: SpecialEffectHandler = thirdArg as AnimationEffect
                visitor.getContainer().endViewTransition(secondArg as View?)
                globalTransition.completeSignal()
            }

            12 -> KeyBoards.runRecordKeyCode(
                firstArg as KeyBoards?,
                secondArg as BooleanArray?,
                thirdArg as CountDownLatch?
            )
        }
    }
}
