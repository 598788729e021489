/*
 * Packs thirteen numbered tasks and a fallback into one Runnable, so a caller picks the work with
 * an int and passes up to three untyped arguments. run switches on type and casts each parameter
 * to the type that branch expects, so the caller and the branch must agree on which slot holds
 * what. The branches cover an update download, editor and fragment bookkeeping, several dialogs, a
 * signed login-status request, and hand-offs to Dialogs, KeyBoards, FloatService and Pay. Branches
 * share no state: each run reads only the four fields set at construction.
 */
package app.task

import A2.t4_2
import A2.u4_2
import E4.s_2
import E4.t_2
import V2.b_2
import W1.d_2
import app.ui.activation.ActivationClickListener
import app.ui.activation.ActivationFragment
import app.ui.handlers.RunnableDispatcher
import app.ui.main.SettingsFragment
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import com.google.android.material.datepicker.j
import com.google.gson.GsonBuilder
import i.l_2
import io.github.rosemoe.sora.widget.CodeEditor
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor
import n0.e_2
import n0.i0_2
import n0.i_2
import n0.p0_2
import org.json.JSONObject
import top.ralravex.script.MainActivity
import top.ralravex.script.func.AppCache
import top.ralravex.script.func.AppPreferences
import top.ralravex.script.func.HttpClient
import top.ralravex.script.js.Dialogs
import top.ralravex.script.js.KeyBoards
import top.ralravex.script.project.Project
import top.ralravex.script.project.json.RalravexResponse
import top.ralravex.script.scriptActivity.ScriptTask
import top.ralravex.script.scriptActivity.SettingsActivity
import top.ralravex.script.service.ConsoleCode
import top.ralravex.script.service.FloatService
import top.ralravex.script.service.QueueService
import top.ralravex.script.service.alipay.Pay

/**
 * Runnable whose work is picked by [type]; the meaning of the parameters depends on it.
 */
class ActionRunnable : Runnable {
    /**
     * Selects the branch in run: 0 to 12 each have their own case, and any other value, negatives
     * included, falls through to Pay.showDialog.
     */
    val type: Int
    /**
     * Any of the three slots may hold anything; a wrong type only shows up as a ClassCastException
     * when run reaches the matching cast.
     */
    val parameter1: Any?
    val parameter2: Any?
    val parameter: Any?
    constructor(type: Int, parameter1: Any?, parameter2: Any?, parameter: Any?) {
        this.type = type
        this.parameter1 = parameter1
        this.parameter2 = parameter2
        this.parameter = parameter
    }
    /**
     * Takes the arguments in a different order, so here the second argument goes to parameter and
     * the third, typed String?, goes to parameter2.
     */
    constructor(parameter1: Any?, parameter: Any?, parameter2: String?, type: Int) : this(type, parameter1, parameter2, parameter)
    /**
     * Only branches 0, 4 and 11 catch anything, and only some of their errors; every other
     * failure, including bad casts, escapes to whatever thread runs this.
     */
    override fun run() {
        when (this.type) {
            0 -> {
                val download: Context = (this.parameter1 as UploadPage).activity
                val url = this.parameter2 as String?
                val handler = this.parameter as Handler
                try {
                    Log.d("debug", "当前版本：" + AppCache.getVersionName(download))
                    // The installed version name is appended as a query parameter, so the server's
                    // answer depends on the current build.
                    val fileName = AppCache.httpGet(download, url + "?version=" + AppCache.getVersionName(download))
                    val resObj = JSONObject(fileName)
                    // A non-zero code becomes an exception carrying the server's msg, which the
                    // catch below reports the same way as a network or parse failure.
                    if (resObj.getInt("code") == 0) {
                        if (resObj.has("data") && resObj.getJSONObject("data").has("downloadUrl")) {
                            val downloadU = resObj.getJSONObject("data").getString("downloadUrl")
                            // The file name is everything after the last slash: "a/b/app.apk"
                            // gives "app.apk", and a URL with no slash gives index -1, so the
                            // whole string is used.
                            val index: Int = downloadU.lastIndexOf('/')
                            val external = AppCache.getStorageDir()
                            val f: File = File(external, downloadU.substring(index + 1))
                            // An already-downloaded file with the same name is reported as a
                            // result straight away, and no new download starts.
                            if (f.exists()) {
                                handler.post(DownloadResultRunnable(0, this.parameter1 as UploadPage, f))
                            } else {
                                handler.post(
                                    RunnableDispatcher(
                                        this.parameter1,
                                        3
                                    )
                                )

                                // The page's receiver is registered for the "download" action
                                // before downloadFile is called.
                                t0.b_2.a(download).b(
                                    (this.parameter1 as UploadPage).downloadReceiver, IntentFilter("download")
                                )

                                AppCache.downloadFile(
                                    download, downloadU,
                                    AppCache.getStorageDir().toString() + "/" + downloadU.substring(index + 1)
                                )
                            }
                        } else {
                            throw Exception("回传参数不正确")
                        }
                    } else {
                        val msgString: String = resObj.getString("msg")
                        throw Exception(msgString)
                    }
                } catch (e: java.lang.Exception) {
                    Log.d("debug", Arrays.toString(e.stackTrace))
                    Log.d("debug", "下载异常:" + e.message)
                    // Every failure in this branch, including a missing downloadUrl or a non-zero
                    // code, is reported as result 1 with the exception attached.
                    handler.post(DownloadResultRunnable(1, this.parameter1 as UploadPage, e))
                }
            }

            1 -> {
                val t = (parameter1 as t_2)
                // Nothing is done unless the editor passed in is the one t refers to; equality
                // here goes through equals.
                if (t.a == (parameter2 as CodeEditor)) {
                    if (t.f != null) {
                        t.f.clear()
                    } else {
                        // An existing list is cleared and refilled so its identity is kept, and a
                        // new one is created only when it is null.
                        t.f = ArrayList()
                    }
                    for (tli in parameter as ArrayList<s_2?>) {
                        // Each s_2 entry's b is appended in list order; a null entry throws
                        // through the !! operator.
                        t.f.addAll(tli!!.b)
                    }
                    (parameter2 as CodeEditor).setLayoutBusy(false)
                    (parameter2 as CodeEditor).eventHandler.h(0f, 0f, false)
                }

            }

            2 -> {
                val nLogin = parameter1 as ActivationFragment
                val response = parameter as RalravexResponse
                // Success shows a dialog that cannot be dismissed by tapping outside, and its
                // button hands the data and parameter2 to ActivationClickListener.
                if (response.success) {
                    val data = response.data
                    val builder = b_2(nLogin.B())
                    val params = builder.a
                    params.f = "激活成功"
                    params.d = "温馨提示"
                    builder.e(
                        "知道了",
                        ActivationClickListener(0, nLogin, parameter2 as String?, data)
                    )
                    params.k = false
                    val alertDialog: Dialog = builder.a()
                    alertDialog.setCanceledOnTouchOutside(false)
                    alertDialog.show()
                } else {
                    val builder = b_2(nLogin.B())
                    val params = builder.a
                    // On failure the server's msg becomes the dialog text and the button uses
                    // DialogClickListener(1).
                    params.f = response.msg
                    params.d = "温馨提示"
                    builder.e("知道了", DialogClickListener(1))
                    builder.c()
                }
            }

            3 -> {
                val progressDialog = parameter2 as l_2
                val urlConnection: HttpURLConnection = parameter as HttpURLConnection
                // The progress dialog is dismissed before the response code is read, so it closes
                // even if that read throws.
                progressDialog.dismiss()
                try {
                    (parameter1 as SettingsFragment).showUpdateError("检查更新失败: HTTP ${urlConnection.responseCode}")
                } catch (e: IOException) {
                    // An IOException from reading the response code is rethrown unchecked and is
                    // not shown to the user.
                    throw RuntimeException(e)
                }
            }

            4 -> {
                val mInitCallback = parameter2 as u4_2
                val mEmpContext = (parameter1 as d_2).a
                val mWorkerExecutor = (this.parameter as ThreadPoolExecutor)
                try {
                    val mCompat = t4_2.a(mEmpContext)
                    // A null from t4_2.a is turned into an exception so it reaches the same catch,
                    // which reports it through the callback.
                    if (mCompat == null) {
                        throw RuntimeException(
                            "EmojiCompat font provider not available on this device."
                        )
                    } else {
                        val fontRequestLoader =
                            mCompat.metadataRepoLoader as j0.s_2
                        // The executor is assigned while holding the lock on fontRequestLoader.d,
                        // and only then is loading started with it.
                        synchronized (fontRequestLoader.d) { fontRequestLoader.f = mWorkerExecutor }
                        mCompat.metadataRepoLoader.a(j0.o_2(mInitCallback, mWorkerExecutor))
                    }
                } catch (throwable: Throwable) {
                    mInitCallback.a(throwable)
                    // On any failure the callback is told first and the executor is then shut
                    // down, so it accepts no further tasks.
                    mWorkerExecutor.shutdown()
                }
            }

            5 -> {
                val awaitingRemoval = parameter1 as MutableList<p0_2>
                val operation = parameter2 as p0_2
                // The membership check makes a second run for the same operation do nothing,
                // because the first run has already removed it.
                if (awaitingRemoval.contains(operation)) {
                    awaitingRemoval.remove(operation)
                    // The fragment's R is asserted non-null and throws if it has been cleared.
                    val view: View = operation.fragment.R!!
                    operation.finalState.a(view)
                }
            }

            6 -> {
                val targetRect = parameter as Rect
                i0_2.g(parameter2 as View?, targetRect)
            }

            7 -> {
                val controller = parameter1 as i_2
                val animationInfo = parameter as e_2
                // The view transition is ended on the container before animationInfo.c() is
                // called.
                controller.container.endViewTransition(parameter2 as View?)
                animationInfo.c()
            }

            8 -> {
                // The button is reached through two casts, and a null result only skips the
                // uncheck below while the dialog still shows.
                val button = ((parameter1 as j).b as o6.b_2).b.b as CompoundButton?
                button?.setChecked(false)
                val builder = b_2(parameter as MainActivity)
                val params = builder.a
                params.d = "温馨提示"
                params.f = parameter2 as String?
                builder.e("知道了", null)
                builder.c()
            }

            9 -> {
                val message = parameter2 as String?
                val countDownLatch = parameter as CountDownLatch
                // The latch is passed along with the message so the callee can release the thread
                // that is waiting on it.
                Dialogs.showMessageDialog(parameter1 as Dialogs, message, countDownLatch)
            }

            10 -> {
                val editTextResult = parameter2 as BooleanArray?
                val countDownLatch1 = parameter as CountDownLatch
                // The BooleanArray acts as an output slot that the callee fills before it counts
                // down the latch.
                KeyBoards.awaitResult(parameter1 as KeyBoards, editTextResult, countDownLatch1)
            }

            11 -> {
                val key = parameter2 as String?
                val interfaceName = parameter as String? // 接口名称
                val activity: SettingsActivity = parameter1 as SettingsActivity

                val map = HashMap<String, Any?>()
                map["android_id"] = AppCache.getAndroidId(activity.applicationContext)
                // The timestamp is in whole seconds: 12345 ms gives 12.
                map["timestamp"] = System.currentTimeMillis() / 1000
                // 生成 secret
                try {
                    activity.applicationContext
                    // The signed input is android_id, then key, then timestamp, with no separators
                    // between them.
                    val input = map["android_id"]
                        .toString() + key + map["timestamp"]
                    val digest: MessageDigest = MessageDigest.getInstance("MD5")
                    val hash: ByteArray = digest.digest(input.toByteArray(StandardCharsets.UTF_8))
                    val toString = StringBuilder()
                    for (i in hash) {
                        // Masking with 0xff turns a negative byte into 0 to 255, so -1 gives "ff",
                        // and the padding below turns 5 into "05", keeping the hex at two
                        // characters per byte.
                        val hex = Integer.toHexString(i.toInt() and 0xff)
                        if (hex.length == 1) toString.append('0')
                        toString.append(hex)
                    }
                    map["secret"] = toString.toString()
                } catch (e: NoSuchAlgorithmException) {
                    throw RuntimeException(e)
                }
                // The request signature is left out of the log
                Log.d("debug", GsonBuilder().create().toJson(map - "secret"))
                try {
                    activity.applicationContext
                    HttpClient.postJson(
                        Project.info(activity)!!.host + interfaceName,
                        GsonBuilder().create().toJson(map)
                    ).use { response ->
                        val resp = response.g.q()
                        Log.d("debug", "返回接口内容：$resp")
                        val result: RalravexResponse = GsonBuilder().create()
                            .fromJson(resp, RalravexResponse::class.java)
                        // Only a failure with code 1 posts ScriptTask with the message and 2;
                        // other failures are just ignored here.
                        if (!result.success && result.code == 1) {
                            activity.handler.post(ScriptTask(activity, result.msg, 2))
                            Log.d("debug", result.success.toString())
                        } else if (result.success) {
                            // On success the returned token_time is stored in the app's private
                            // preferences.
                            AppPreferences(activity, Context.MODE_PRIVATE)
                                .save(
                                    result.data["token_time"],
                                    "token_time"
                                )
                        }
                    }
                } catch (e: IOException) {
                    // An I/O failure is logged and queued to the console with the same text, and
                    // is not rethrown.
                    Log.d("debug", "检查登录状态报错：" + e.message)
                    QueueService.queueOffer(
                        activity, ConsoleCode.CONSOLE,
                        "检查登录状态报错：" + e.message
                    )
                }
            }

            12 -> {
                val tip = parameter2 as String?
                val code = parameter as String?
                FloatService.copyToClipboard(parameter1 as FloatService, tip, code)
            }

            else -> Pay.showDialog(
                parameter1 as Context,
                parameter2 as String?, parameter as DialogInterface.OnDismissListener?
            )
        }
    }
}
