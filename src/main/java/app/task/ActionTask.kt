/*
 * A single Runnable that switches on the integer kind and runs one of many unrelated actions,
 * casting target and payload to whatever types that branch expects. Because it is a Runnable, it
 * can be posted or executed anywhere a Runnable is accepted, and run performs only the branch
 * matching kind. Nothing checks that kind and the two arguments belong together, so a mismatch
 * fails with a ClassCastException at the cast inside run. Several branches post follow-up work to
 * the main looper instead of touching views directly. Any kind outside 0 to 22 falls through to
 * the floating-dialog branch at the end.
 */
package app.task

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.util.Log
import android.widget.ImageView
import android.widget.Toast

import com.google.android.material.datepicker.j
import com.google.gson.JsonParser

import host.LifecycleTarget

import compat.DialogHolder
import compat.Releasable

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

import fragment.FragmentOperation
import fragment.LifecycleHost
import fragment.TransitionHolder

import strictmode.StrictViolation

import scanner.ScanConfig
import scanner.ScanResult

import barcode.ResultMetadataType

import coroutine.StateMachine

import dispatch.StateHolder

import payment.PayPage
import settings.PrefsFragment
import logsearch.SearchRunnable
import logsearch.SearchWatcher
import font.FontApplier
import dialog.AlertDialogBuilder
import prefs.PrefBuilder
import options.PrefOptions

import top.ralravex.script.MainActivity
import top.ralravex.script.SplashActivity
import top.ralravex.script.func.AppCache
import top.ralravex.script.func.AppPreferences
import top.ralravex.script.func.ConfigErrorTask
import top.ralravex.script.func.HttpClient
import top.ralravex.script.func.ImageShowTask
import top.ralravex.script.js.Dialogs
import top.ralravex.script.js.LogWindowManager
import top.ralravex.script.js.Threads
import top.ralravex.script.js.floatDialogs.FloatDialog
import top.ralravex.script.project.Project
import top.ralravex.script.project.json.RalravexResponse
import top.ralravex.script.project.json.RalravexScriptJsonGroupMethodSettingPageParam
import top.ralravex.script.scriptActivity.SettingsActivity
import top.ralravex.script.scriptActivity.SettingsActivityCallbacks
import top.ralravex.script.service.ConsoleCode
import top.ralravex.script.service.QueueService
import top.ralravex.script.service.alipay.Pay
import top.ralravex.script.ui.form.RalravexScriptFileTextPreference
import top.ralravex.script.ui.form.RalravexScriptImagePickerPreference
import top.ralravex.script.ui.home.LogActivity

/** Runs the action selected by [kind] on [target], using [payload] as its argument. */
class ActionTask(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?
) : Runnable {

    /**
     * Upload-result constructor: the arguments arrive in the opposite order to the primary one,
     * with the page becoming target and the response becoming payload, so it builds the same
     * object as ActionTask(2, pp, response).
     */
    constructor(response: RalravexResponse, pp: UploadPage) : this(2, pp, response)

    override fun run() {
        // Every branch reads target and payload through unchecked casts, so the kind chosen at
        // construction must agree with the types the matching branch casts to.
        when (kind) {
            0 -> {
                val pp = target as UploadPage
                val file = payload as File
                // Kind 0 only hands the file and the page context to the cache and shows nothing
                // to the user.
                AppCache.saveFile(pp.context, file)

            }

            1 -> {
                val pp = target as UploadPage
                val e = payload as Exception
                // The fixed fallback text is used when the exception has no message, so the toast
                // never gets a null string.
                val msg = e.message ?: "异常"
                Toast.makeText(pp.context, msg, Toast.LENGTH_LONG).show()

            }

            2 -> {
                val pp = target as UploadPage
                val response = payload as RalravexResponse
                // The success flag picks the toast, and on failure the server's msg is appended to
                // the fixed prefix.
                if (response.success) {
                    Toast.makeText(pp.context, "上传成功", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(pp.context, "上传失败：" + response.msg, Toast.LENGTH_LONG)
                        .show()
                }

            }

            3 -> {
                val pp = target as UploadPage
                val t = payload as String
                // Kind 3 reports a failure from a plain text reason rather than a response object.
                Toast.makeText(pp.context, "上传失败：" + t, Toast.LENGTH_LONG).show()

            }

            4 -> {
                val ivImg = payload as ImageView
                val pp = target as PayPage
                try {
                    val config = AppCache.getJsonElement(pp.context, "ad")
                    // A missing key or a non-primitive value gives an empty string, while a null
                    // "ad" element makes the !! throw, which the catch below turns into a console
                    // message.
                    var url: String = config!!.asJsonObject.get("app_pay_ad_url")
                        ?.takeIf { it.isJsonPrimitive }?.asString ?: ""
                    // An empty URL skips loading entirely, so the ImageView keeps whatever it
                    // already shows.
                    if (url.isNotEmpty()) {
                        Log.d("debug", "开屏广告图片：$url")
                        val drawable = AppCache.loadDrawable(url)
                        if (drawable != null) {
                            // The drawable is loaded on the thread running this task, but it is
                            // applied to the ImageView through the main looper, because Android
                            // views must only be touched on the main thread.
                            val mainHandler = Handler(Looper.getMainLooper())
                            mainHandler.post(
                                ImageShowTask(
                                    drawable,
                                    ivImg,
                                    1
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    // Any failure in the lookup, the JSON access or the load ends up here, and the
                    // message is queued to the page's console queue rather than shown as a toast.
                    QueueService.queueOffer(
                        pp.queue,
                        ConsoleCode.CONSOLE,
                        "请检查config接口，报错原因：" + e.message
                    )
                }

            }

            5 -> {
                val prefsFragment = target as PrefsFragment
                val data = payload as List<RalravexScriptJsonGroupMethodSettingPageParam>
                Log.d("debug", "开始渲染")
                val builder = PrefBuilder(prefsFragment.getHost())
                val opts = PrefOptions(5)
                // Entries are rendered in list order, and a null result from the builder skips
                // that entry without adding anything to the screen.
                for (paramInfo in data) {
                    val prefResult = builder.build(paramInfo, opts)
                    if (prefResult == null) {
                        continue
                    }

                    val mainPref = prefResult.pref
                    // The main preference is added to the screen and recorded in the fragment's
                    // classMap only when the result has a cls.
                    prefsFragment.getPreferenceScreen().z(mainPref)
                    val classMap = prefsFragment.classMap
                    if (prefResult.cls != null) {
                        classMap[mainPref] = prefResult.cls
                    }

                    val children = prefResult.children
                    // Children are paired with values by index, so child ci gets an entry only
                    // when values has that index and it is non-null; for example, with 3 children
                    // and 2 values the third child is still added but gets no classMap entry.
                    if (children != null && !children.isEmpty()) {
                        for (ci in children.indices) {
                            val child = children[ci]
                            prefsFragment.getPreferenceScreen().z(child)
                            val valList =
                                prefResult.values
                            if (ci < valList.size && valList[ci] != null) {
                                classMap[child] = valList[ci]
                            }
                        }
                    }
                }
                Log.d("debug", "渲染完成")
                // This second pass only happens when the host activity is a SettingsActivity, and
                // it reads the screen through activity.prefFragment rather than through
                // prefsFragment.
                if (prefsFragment.getActivity() is SettingsActivity) {
                    val activity = prefsFragment.getActivity() as SettingsActivity
                    val fragment = activity.prefFragment
                    if (fragment != null) {
                        val screen = fragment.getPreferenceScreen()
                        if (screen != null) {
                            // The range 0..<count covers the direct children from 0 to count-1, so
                            // preferences nested inside groups are not given callbacks; each
                            // matching preference gets its own new SettingsActivityCallbacks.
                            for (i in 0..<screen.getPreferenceCount()) {
                                val preference = screen.getPreference(i)
                                if (preference is RalravexScriptFileTextPreference) {
                                    preference.setFilePickerCallback(SettingsActivityCallbacks(activity))
                                } else if (preference is RalravexScriptImagePickerPreference) {
                                    preference.setImagePickerCallback(SettingsActivityCallbacks(activity))
                                }
                            }
                        }
                    }
                }

            }

            6 -> {
                val logActivity = target as LogActivity
                val logs = payload as List<*>
                // Only the size of the payload list is used, and the view scrolls to its last
                // index.
                logActivity.logList.scrollTo(logs.size - 1)

            }

            7 -> {
                val watcher = target as SearchWatcher
                val s = payload as Editable
                val keyword = s.toString()
                val activity = watcher.activity
                // The predicate strips leading and trailing characters whose code is at most a
                // space, so "  ab\t" becomes "ab" and text made only of whitespace counts as
                // empty.
                val key = keyword.trim { it <= ' ' }
                if (key.isEmpty()) {
                    // An empty key clears the filter and runs SearchRunnable with 0 on the shared
                    // LogActivity executor, while a non-empty key is stored and reload(1) is
                    // called directly on the activity.
                    activity.keyword = ""
                    LogActivity.executor.execute(
                        SearchRunnable(
                            activity,
                            0
                        )
                    )
                } else {
                    activity.keyword = key
                    activity.reload(1)
                }

            }

            8 -> {
                val fontApplier = target as FontApplier
                val tf = payload as Typeface
                fontApplier.applyTypeface(tf)

            }

            9 -> {
                val content = target as LifecycleHost
                val observer = payload as LifecycleTarget
                content.getLifecycle().addObserver(
                    androidx.lifecycle.compose.c_2(
                        1,
                        observer,
                        content
                    )
                )

            }

            10 -> {
                val holder = target as j
                // The scan configuration comes from the holder's b field through a cast, and its
                // activity is the one that receives the result.
                val scanConfig = holder.b as ScanConfig
                val captureResult = payload as ScanResult
                val capture = scanConfig.activity
                var fileOutput: String? = null
                // The image is saved only when the config asks for it, as a JPEG at quality 100 in
                // a temp file inside the activity's cache directory. On IOException the failure is
                // only logged and fileOutput stays null, so the image-path extra is left out while
                // the result is still delivered.
                if (scanConfig.returnBarcodeImagePath) {
                    val bitmap = captureResult.bitmap
                    try {
                        val file = File.createTempFile("barcodeimage", ".jpg", capture.cacheDir)
                        val fos = FileOutputStream(file)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.close()
                        fileOutput = file.getAbsolutePath()
                    } catch (ioe: IOException) {
                        Log.w("h", "Unable to create temporary file and store bitmap! $ioe")
                    }
                }

                // The result intent always carries the decoded text and the barcode format name,
                // and the remaining extras are added only when their data is present.
                val intent = Intent("com.google.zxing.client.android.SCAN")
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                intent.putExtra("SCAN_RESULT", captureResult.result.text)
                intent.putExtra(
                    "SCAN_RESULT_FORMAT",
                    captureResult.barcodeFormat.toString()
                )
                val rawBytes = captureResult.rawBytes
                // Raw bytes are attached only when they exist and are non-empty.
                if (rawBytes != null && rawBytes.size > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes)
                }
                // Each metadata value is copied only if the map holds it, and the orientation is
                // converted from any Number to an Int.
                val metadata = captureResult.resultMetadata
                if (metadata != null) {
                    if (metadata.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
                        intent.putExtra(
                            "SCAN_RESULT_UPC_EAN_EXTENSION",
                            metadata.get(ResultMetadataType.UPC_EAN_EXTENSION).toString()
                        )
                    }
                    val orientation = metadata.get(ResultMetadataType.ORIENTATION) as Number?
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.toInt())
                    }
                    val ecLevel = metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL) as String?
                    if (ecLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel)
                    }
                    val byteSegments = metadata.get(ResultMetadataType.BYTE_SEGMENTS) as Iterable<ByteArray?>?
                    if (byteSegments != null) {
                        // Segments get keys numbered from 0 in iteration order, so two segments
                        // produce SCAN_RESULT_BYTE_SEGMENTS_0 and SCAN_RESULT_BYTE_SEGMENTS_1, and
                        // no count extra is written.
                        var i = 0
                        for (byteSegment in byteSegments) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + i, byteSegment)
                            i++
                        }
                    }
                }
                if (fileOutput != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", fileOutput)
                }

                // The result is set before closeAndFinish so that it is already in place when the
                // activity finishes.
                capture.setResult(Activity.RESULT_OK, intent)
                scanConfig.closeAndFinish()

            }

            11 -> {
                val release = target as Releasable
                val job = payload as Runnable
                // Kind 11 calls release in a finally block, so it runs even if the job throws, and
                // the exception still propagates out of run.
                try {
                    job.run()
                } finally {
                    release.release()
                }

            }

            12 -> {
                val holder = target as TransitionHolder
                val op = payload as FragmentOperation
                // The holder is completed first, and the verbose log line is built only when that
                // level is enabled for the FragmentManager tag.
                holder.complete()
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "Transition for operation " + op + " has completed")
                }

            }

            13 -> {
                val violation = payload as StrictViolation
                val name = target as String
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + name, violation)
                // Kind 13 logs the violation and then rethrows it, so run never returns normally
                // for this kind and the exception reaches whatever thread is running the task.
                throw violation
            }

            14 -> {
                val baseActivity = target as MainActivity
                val url = payload as String
                // Kind 14 shows an informational dialog containing the URL, with one button wired
                // to OkClickListener(1).
                val ab = AlertDialogBuilder(baseActivity)
                ab.setMessage("连接地址：" + url)
                ab.setTitle("温馨提示")
                ab.setPositiveButton(
                    "知道了",
                    OkClickListener(1)
                )
                ab.show()

            }

            15 -> {
                val prefs = payload as AppPreferences
                val activity = target as SplashActivity
                // This 300 is an offset in seconds added to the current epoch seconds further
                // down: if currentTimeMillis() is 5,000,000, the stored value is 300 + 5,000 =
                // 5,300.
                var time: Long = 300
                val projectData = Project.info(activity)
                val apis = projectData!!.apis

                var url: String = ""
                // The first api whose type is "config" provides the path. When apis is null or
                // empty nothing happens at all, and when none matches the branch returns before
                // making any request.
                if (apis != null && !apis.isEmpty()) {
                    for (i in apis.indices) {
                        if (Project.info(activity)!!.apis
                                .get(i).type == "config"
                        ) {
                            url = Project.info(activity)!!.apis.get(i).url
                            break
                        }
                    }
                    Log.d("debug", "URL地址是：$url")
                    if (url.isEmpty()) {
                        return
                    }
                    try {
                        val data = Project.info(activity)
                        Log.d("debug", "数据：" + data!!.host + url)
                        // The request URL is the project host and the config path joined directly,
                        // and the response body is read as a string.
                        val responseJson = HttpClient
                            .get(Project.info(activity)!!.host + url, null)
                            .response.string()
                        Log.d("debug", "返回数据：" + responseJson)
                        val json = JsonParser.parseString(responseJson).asJsonObject
                        // Only code 0 stores the data, and any other code leaves the stored config
                        // and the cache time unchanged without reporting an error.
                        if (json.get("code").asInt == 0) {
                            val config = json.get("data").asJsonObject
                            Log.d("debug", "配置数据：" + config)
                            prefs.putJson(config, "RalravexConfig")
                            // When showAd is set, the open URL is read from the cached "ad"
                            // element, and a missing or non-primitive value saves an empty string.
                            if (Project.info(activity)!!.showAd) {
                                val config2 = AppCache.getJsonElement(activity, "ad")
                                AppCache.saveOpenUrl(
                                    activity,
                                    config2!!.asJsonObject.get("app_open_url")
                                        ?.takeIf { it.isJsonPrimitive }?.asString ?: ""
                                )
                            }
                            time += System.currentTimeMillis() / 1000
                            prefs.putLong("RalravexConfig:cache:second", time)
                            Log.d(
                                "debug",
                                "设置缓存时间：" + prefs.getString("RalravexConfig:cache:second")
                            )
                        }
                    } catch (e: Exception) {
                        // Any exception from the request, the parse or the field access is logged,
                        // and a ConfigErrorTask for the activity is posted to the main looper.
                        Log.d("debug", "配置接口请求失败：" + e.message)
                        val mainHandler = Handler(Looper.getMainLooper())
                        mainHandler.post(
                            ConfigErrorTask(
                                activity,
                                1
                            )
                        )
                    }
                }

            }

            16 -> {
                val param = payload as DialogHolder
                val impl = target as Dialogs
                // Kinds 16 to 20 each forward to a static helper on the target's class, passing
                // the cast target as its first argument.
                Dialogs.applyMaxHeight(impl, param)

            }

            17 -> {
                val logWindowManager = target as LogWindowManager
                val text = payload as String
                LogWindowManager.setTitleTextInternal(logWindowManager, text)

            }

            18 -> {
                val params = payload
                val target = target as Threads
                // The payload is passed on uncast, so any type is accepted here.
                Threads.invokeRunnable(target, params)

            }

            19 -> {
                val params = payload as HashMap<String?, String?>
                val pay = target as Pay
                Pay.payOrder(pay, params)

            }

            20 -> {
                val baseActivity = payload as Context
                val pay = target as Pay
                Pay.showScanResult(pay, baseActivity)

            }

            21 -> {
                val holder = payload as StateHolder
                val sm = target as StateMachine
                // The state machine is resumed with the holder and Unit as the resumed value.
                sm.resume(holder, Unit)

            }

            22 -> {
                // Kind 22 behaves like kind 11 but with the roles swapped: the job is the target
                // and the releasable is the payload.
                val job = target as Runnable
                val release = payload as Releasable
                try {
                    job.run()
                } finally {
                    release.release()
                }

            }

            else -> {
                // Any kind not matched above, such as 23 or -1, is treated as a floating-dialog
                // content update.
                val content = payload as String
                val floatDialog = target as FloatDialog
                FloatDialog.updateContent(floatDialog, content)

            }
        }
    }
}
