/*
 * Runs one of several deferred actions, chosen by an integer selector, and casts its three untyped
 * arguments to whatever that branch needs, so a caller must pass matching types or run() fails
 * with a ClassCastException. Branches 0 and 13 do blocking network work and hand their results
 * back through a Handler or the activity's main handler instead of touching views themselves. The
 * other branches build dialogs or toasts, dismiss dialogs, or forward to other helpers, so they
 * belong on a thread with a Looper.
 */
package app.dispatch

import app.ui.fragment.AccountFragment
import app.home.DialogActionListener
import android.content.Context
import android.content.DialogInterface
import android.content.IntentFilter
import android.os.Handler
import android.util.Log
import android.widget.CompoundButton
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.GsonBuilder
import androidx.appcompat.app.AlertDialog
import app.effect.BaseActivity
import androidx.fragment.app.Fragment
import app.home.ScriptHomeFragment
import org.json.JSONObject
import n.ServiceState
import app.coroutine.DialogUtils
import app.config.RemoteHosts
import app.task2.ActionRunner
import app.task2.TaskRunnable
import top.ralravex.script.MainActivity
import top.ralravex.script.func.postJson
import top.ralravex.script.func.KeyValueStore
import top.ralravex.script.func.ScriptUtils
import top.ralravex.script.js.Dialogs
import top.ralravex.script.project.Project
import top.ralravex.script.project.json.RalravexResponse
import top.ralravex.script.scriptActivity.SettingsActivity
import top.ralravex.script.scriptActivity.TaskRunnable as SettingsTask
import top.ralravex.script.service.ConsoleCode
import top.ralravex.script.service.FloatService
import top.ralravex.script.service.QueueService
import top.ralravex.script.service.alipay.Pay
import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.HashMap
import java.util.Objects
import java.util.concurrent.CountDownLatch

/**
 * Runs one of several deferred actions; [selector] picks the action and the
 * three arguments carry what it needs.
 */
class DispatchTask(
    val selector: Int,
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?
) : Runnable {

    /**
     * Reorders its parameters into the primary constructor: DispatchTask(a, c, "s", 3) builds the
     * same task as DispatchTask(3, a, "s", c), with secondArg narrowed to String?.
     */
    constructor(firstArg: Any?, thirdArg: Any?, secondArg: String?, selector: Int)
        : this(selector, firstArg, secondArg, thirdArg)


    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any selector not listed below, not only one value, falls through to the final else
        // branch and goes to Pay.showAlertWithListener.
        when (selector) {
            0 -> {
                // In branch 0, secondArg is the endpoint URL, thirdArg is the Handler used to
                // report back, and firstArg is the adapter that receives the outcome.
                val url = secondArg as String?
                val handler = thirdArg as Handler
                val next = firstArg as ScriptListAdapter
                val host = next.host
                try {
                    Log.d("debug", "当前版本：" + ScriptUtils.getVersionCode(host))
                    val response =
                        JSONObject(ScriptUtils.postSignedRequest(host, "$url?version=" + ScriptUtils.getVersionCode(host)))
                    // Only code 0 counts as success; for any other code, msg is thrown and handled
                    // by the catch below like every other failure.
                    if (response.getInt("code") == 0) {
                        if (!response.has("data") || !response.getJSONObject("data").has("downloadUrl")) {
                            throw Exception("回传参数不正确")
                        }
                        val downloadUrl = response.getJSONObject("data").getString("downloadUrl")
                        // The local file name is whatever follows the last slash:
                        // ".../pkg/app-2.apk" gives "app-2.apk", and a URL with no slash gives -1
                        // + 1 = 0, so the whole string is used.
                        val slash = downloadUrl.lastIndexOf('/')
                        val file = File(ScriptUtils.getStorageDir(), downloadUrl.substring(slash + 1))
                        // A file already in the storage directory is handed to the adapter right
                        // away through ActionRunner mode 1 and nothing is downloaded.
                        if (file.exists()) {
                            handler.post(ActionRunner(1, next, file))
                        } else {
                            handler.post(TaskRunnable(next, 4))
                            // The adapter's receiver for the "download" action is registered
                            // before downloadFile is called, so it is already listening when the
                            // download starts.
                            LocalBroadcastManager.getInstance(host)
                                .registerReceiver(next.eventReceiver, IntentFilter("download"))
                            ScriptUtils.downloadFile(
                                host, downloadUrl,
                                ScriptUtils.getStorageDir() + "/" + downloadUrl.substring(slash + 1)
                            )
                        }
                    } else {
                        throw Exception(response.getString("msg"))
                    }
                } catch (e: java.lang.Exception) {
                    Log.d("debug", e.stackTrace.contentToString())
                    Log.d("debug", "下载异常:" + e.message)
                    // Every failure, including a non-zero code, missing fields or bad JSON,
                    // reaches the adapter as ActionRunner mode 2 on the handler's thread.
                    handler.post(ActionRunner(2, next, e))
                }
            }

            // Branch 2 shows the outcome of an activation request, with firstArg as the fragment
            // and thirdArg as the parsed response.
            2 -> {
                val fragment: Fragment = firstArg as ScriptHomeFragment
                val response = thirdArg as RalravexResponse
                if (!response.getSuccess()) {
                    val builder = AlertDialog.Builder(fragment.requireContext(), 0)
                    val msg = response.getMsg()
                    builder.setMessage(msg)
                    builder.setTitle("温馨提示")
                    builder.setPositiveButton("知道了", EmptyClickListener(1))
                    builder.show()
                } else {
                    val data = response.getData()
                    val builder = AlertDialog.Builder(fragment.requireContext(), 0)
                    builder.setMessage("激活成功")
                    builder.setTitle("温馨提示")
                    // DialogActionListener receives the fragment, secondArg and the response data,
                    // so any follow-up work happens only after the user confirms.
                    builder.setPositiveButton(
                        "知道了",
                        DialogActionListener(0, fragment, secondArg as String?, data)
                    )
                    // On success the dialog cannot be cancelled by back or by an outside touch.
                    // The positive button and its DialogActionListener are the only way to
                    // close it.
                    builder.setCancelable(false)
                    val dialog = builder.create()
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                }
            }

            // Branch 3 first dismisses the pending dialog in firstArg, then shows the exception's
            // message in a new dialog on the activity in secondArg.
            3 -> {
                (firstArg as AlertDialog).dismiss()
                val message = "检查更新失败: " + (thirdArg as Exception).message
                DialogUtils.showMessageDialog(secondArg as BaseActivity, message)
            }

            4 -> {
                val activity = secondArg as BaseActivity
                val connection = thirdArg as HttpURLConnection
                (firstArg as AlertDialog).dismiss()
                try {
                    // Reading responseCode can itself throw IOException; in that case the message
                    // of that exception is shown instead.
                    DialogUtils.showMessageDialog(activity, "检查更新失败: HTTP " + connection.responseCode)
                } catch (e: IOException) {
                    DialogUtils.showMessageDialog(activity, e.message)
                }
            }

            // Branch 5 dismisses the dialog in secondArg and reports the failure in thirdArg as a
            // short toast on the fragment's context.
            5 -> {
                val fragment: Fragment = firstArg as AccountFragment
                (secondArg as AlertDialog).dismiss()
                Toast.makeText(fragment.requireContext(), "清理失败: " + (thirdArg as Exception).message, Toast.LENGTH_SHORT).show()
            }

            10 -> {
                // The switch may be null, so the safe call skips unchecking it; when present it is
                // turned off before the message is shown.
                val signature =
                    (firstArg as ServiceState).switchButton as CompoundButton?
                signature?.isChecked = false
                val activity = thirdArg as MainActivity
                val builder = AlertDialog.Builder(activity, 0)
                builder.setTitle("温馨提示")
                builder.setMessage(secondArg as String?)
                // Passing a null listener leaves the button with no action of its own beyond
                // closing the dialog.
                builder.setPositiveButton("知道了", null as DialogInterface.OnClickListener?)
                builder.show()
            }

            11 -> Dialogs.runAlert(
                firstArg as Dialogs?,
                secondArg as String?,
                thirdArg as CountDownLatch?
            )

            // Branch 13 sends a signed login-state check: secondArg is the signing key, thirdArg
            // the request path, and firstArg the settings activity.
            13 -> {
                val key = secondArg as String?
                val path = thirdArg as String?
                val activity = firstArg as SettingsActivity
                val params = HashMap<Any?, Any?>()
                params["android_id"] = ScriptUtils.getAndroidId(activity.applicationContext)
                // The timestamp is in whole seconds, and the same value goes into both the
                // signature and the request body.
                params["timestamp"] = System.currentTimeMillis() / 1000L
                try {
                    activity.applicationContext
                    // MD5 of android_id + key + timestamp, as 32 lowercase hex digits
                    params["secret"] = String.format(
                        "%032x",
                        BigInteger(
                            1,
                            MessageDigest.getInstance("MD5").digest(
                                (params["android_id"].toString() + key + params["timestamp"]).toByteArray(
                                    StandardCharsets.UTF_8
                                )
                            )
                        )
                    )
                } catch (e: NoSuchAlgorithmException) {
                    // The checked exception is wrapped in a RuntimeException so run() can throw it
                    // without declaring it.
                    throw RuntimeException(e)
                }
                // Only this copy loses the secret, for logging; params itself still carries the
                // secret in the request body.
                val logged = HashMap(params)
                logged.remove("secret")
                Log.d("debug", GsonBuilder().create().toJson(logged))
                try {
                    activity.applicationContext
                    val json = Project.info(activity)
                    Objects.requireNonNull(json)
                    // The endpoint is the project host joined to the given path, and the body is
                    // params serialized to JSON.
                    val postJson = postJson(RemoteHosts.resolve(json.getHost() + path), GsonBuilder().create().toJson(params))
                    try {
                        val string = postJson.body!!.string()
                        Log.d("debug", "返回接口内容：$string")
                        val ralravexResponse =
                            GsonBuilder().create()
                                .fromJson(
                                    string,
                                    RalravexResponse::class.java
                                )
                        // Only a failed response with code 1 is reported, by posting SettingsTask
                        // mode 2 with the message to the main handler; failures with other codes
                        // are dropped silently.
                        if (!ralravexResponse.getSuccess() && ralravexResponse.getCode() == 1) {
                            val msg = ralravexResponse.getMsg()
                            activity.mainHandler.post(SettingsTask(activity, msg, 2))
                            Log.d("debug", ralravexResponse.getSuccess().toString())
                        } else if (ralravexResponse.getSuccess()) {
                            // On success, token_time from the response data is saved in the
                            // key-value store.
                            KeyValueStore(activity, "")
                                .putObject(ralravexResponse.getData()["token_time"], "token_time")
                        }
                    } catch (th: Throwable) {
                        // On error the response is closed, and any failure while closing is
                        // attached to the original error as suppressed before that error is
                        // rethrown.
                        if (postJson != null) {
                            try {
                                postJson.close()
                            } catch (closeError: Throwable) {
                                th.addSuppressed(closeError)
                            }
                        }
                        throw th
                    }
                    // The normal path closes the response as well, so it is released on both
                    // exits.
                    postJson.close()
                } catch (e2: IOException) {
                    // Only IOException is caught here; a parse error or a missing body escapes
                    // run() on the worker thread.
                    Log.d("debug", "检查登录状态报错：" + e2.message)
                    QueueService.queueOffer(
                        activity, ConsoleCode.CONSOLE,
                        "检查登录状态报错：" + e2.message
                    )
                }
            }

            // Branch 14 passes both strings on to the float service's dialog method.
            14 -> (firstArg as FloatService).dialog(
                secondArg as String?,
                thirdArg as String?
            )

            else -> Pay.showAlertWithListener(
                firstArg as Context?,
                secondArg as String?,
                thirdArg as DialogInterface.OnDismissListener?
            )
        }
    }
}
