package app.task2

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import top.ralravex.script.func.ScriptUtils
import java.io.File
import java.io.FileOutputStream
import android.view.View
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import org.mozilla.javascript.Callable
import top.ralravex.script.js.floatDialogs.FloatDialog
import top.ralravex.script.js.floatDialogs.FloatDialogs

/**
 * Background task for a confirmed dialog; kind picks the job. Kind 1 (DialogButtonHandler 3, the
 * "install packager" button of the publish flow): copies the packager APK shipped in the assets
 * ("packager-release.apk") to [second], showing the progress in the dialog's views, then closes
 * the dialog and starts the install.
 */
class ConfirmThreadTask(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val fifth: Any?,
    @JvmField val sixth: Any?,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            // Kind 0 (FloatDialogs.confirm): runs the script's confirm callback off the main thread.
            0 -> FloatDialogs.runConfirmCallback(
                first as FloatDialogs, second as FloatDialog, third as Callable,
                fourth as AtomicReference<View>, fifth as AtomicBoolean, sixth as CountDownLatch
            )
            1 -> {
                val apkFile = second as File
                val dialog = third as Dialog
                val progressBar = fourth as ProgressBar
                val textView = fifth as TextView
                val context = sixth as Context
                val main = Handler(Looper.getMainLooper())
                try {
                    context.assets.open("packager-release.apk").use { input ->
                        val total = input.available()
                        FileOutputStream(apkFile).use { output ->
                            val buffer = ByteArray(8192)
                            var copied = 0
                            var read: Int
                            while (input.read(buffer).also { read = it } >= 0) {
                                output.write(buffer, 0, read)
                                copied += read
                                // Progress in percent; unknown sizes keep the bar indeterminate.
                                if (total > 0) {
                                    val percent = (copied * 100L / total).toInt()
                                    main.post {
                                        progressBar.isIndeterminate = false
                                        progressBar.progress = percent
                                        textView.text = "$percent%"
                                    }
                                }
                            }
                        }
                    }
                    main.post {
                        dialog.dismiss()
                        ScriptUtils.installApkFromFile(context, apkFile)
                    }
                } catch (e: Exception) {
                    main.post {
                        dialog.dismiss()
                        Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
}
