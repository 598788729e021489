package app.task2

// Library branches of the merged class ActionRunner, moved aside unchanged.
// They are pieces of androidx (appcompat font applied, lifecycle observer, serial executor,
// fragment transition / strict-mode) and zxing-android-embedded (CaptureManager.returnResult)
// that no app code constructs and that need library internals that are not public. This file
// stays out of the build (pom.xml <app.excluded>); ActionRunner.kt keeps the app branches with
// their kind numbers.

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.Log
import com.google.zxing.ResultMetadataType
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ActionRunnerLibrary(
    val type: Int,
    val target: Any?,
    val arg: Any?,
) : Runnable {

    /**
     * Argument order is swapped relative to the primary constructor: the violation becomes target
     * and the message becomes arg, under type 23.
     */
    constructor(message: String, violation: o0.n_2) : this(23, violation, message)

    override fun run() {
        when (type) {
            7 -> {
                (target as L.b_2).i(arg as Typeface)
                return
            }
            19 -> {
                val host: d.l_2 = target as n0.z_2
                val activity = arg as d.B_2
                host.lifecycle.addObserver(androidx.lifecycle.compose.c_2(1, activity, host))
                return
            }
            20 -> {
                val runner = arg as Runnable
                val launcher = target as i.r_2
                try {
                    // finally makes launcher.a() run even when runner throws. The exception still
                    // propagates afterwards.
                    runner.run()
                } finally {
                    launcher.a()
                }
                return
            }
            21 -> {
                val holder = (target as d2.l_2).b as i4.h_2
                val result = arg as i4.a_2
                val activity = holder.a
                var imagePath: String? = null

                // The scan image is written only when holder.d is true. If writing fails, the
                // warning is logged and the result is still delivered, just without
                // SCAN_RESULT_IMAGE_PATH.
                if (holder.d) {
                    val bitmap = result.bitmap
                    try {
                        val file = File.createTempFile("barcodeimage", ".jpg", activity.cacheDir)
                        val fos = FileOutputStream(file)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.close()
                        imagePath = file.absolutePath
                    } catch (e: IOException) {
                        Log.w("h", "Unable to create temporary file and store bitmap! $e")
                    }
                }
                // Extras use the key names of the zxing SCAN intent, so callers that read those
                // keys receive the result.
                val intent = Intent("com.google.zxing.client.android.SCAN")
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                intent.putExtra("SCAN_RESULT", result.a.text)
                intent.putExtra("SCAN_RESULT_FORMAT", result.barcodeFormat.toString())
                val bytes = result.rawBytes
                // An empty raw-byte array is left out rather than sent as a zero-length extra.
                if (bytes != null && bytes.size > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", bytes)
                }
                val metadata = result.resultMetadata
                if (metadata != null) {
                    if (metadata.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
                        intent.putExtra(
                            "SCAN_RESULT_UPC_EAN_EXTENSION",
                            metadata[ResultMetadataType.UPC_EAN_EXTENSION].toString()
                        )
                    }
                    val orientation = metadata[ResultMetadataType.ORIENTATION] as Number?
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.toInt())
                    }
                    val ecLevel = metadata[ResultMetadataType.ERROR_CORRECTION_LEVEL] as String?
                    if (ecLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val segments = metadata[ResultMetadataType.BYTE_SEGMENTS] as Iterable<ByteArray>?
                    if (segments != null) {
                        // Segments get keys numbered from zero in iteration order:
                        // SCAN_RESULT_BYTE_SEGMENTS_0, SCAN_RESULT_BYTE_SEGMENTS_1 and so on.
                        var i = 0
                        for (seg in segments) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_$i", seg)
                            i++
                        }
                    }
                }
                if (imagePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath)
                }
                // The result is set before holder.a() is called.
                activity.setResult(Activity.RESULT_OK, intent)
                holder.a()
                return
            }
            22 -> {
                val transitionInfo = target as n0.f_2
                val operation = arg as n0.s0_2
                transitionInfo.c()
                // isLoggable is checked first so the message string is only built when verbose
                // logging is on.
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "Transition for operation $operation has completed")
                }
                return
            }

            23 -> {
                val violation = target as o0.n_2
                val message = arg as String?
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $message", violation)
                // Type 23 never returns normally. The violation is logged first, then rethrown on
                // whichever thread runs this runnable.
                throw violation
            }
        }
    }
}
