/*
 * Runs one of many small UI and background jobs chosen by an integer code. Each instance holds
 * that code and two untyped arguments, and run() casts target and arg to whatever that branch
 * expects. Some branches do a request or file work and then send the result to the UI thread with
 * runOnUiThread as another task: case 13 hands off to 14, 18 to 16, and 17 to DeferredTask. Other
 * branches touch views and dialogs directly, so they must run on the main thread. A wrong argument
 * pair for a code fails with ClassCastException at the cast, and any code not matched falls to
 * Threads.runCallback.
 */
package app.task2

import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.preference.Preference
import app.auth.AccountApi
import app.auth.ApiResult
import app.config.RemoteHosts
import executor.BackgroundExecutor
import app.core.AppHelper
import app.coroutine.AccountUtils
import app.coroutine.UiHelper
import app.dispatch.DialogButtonHandler
import app.dispatch.DialogClickListener
import app.dispatch.DispatchTask
import app.dispatch.EmptyClickListener
import app.dispatch.ScriptListAdapter
import app.home.ScriptHomeFragment
import app.payment.OrderResult
import app.pool.ObjectPool
import app.request.RequestResult
import app.tools.LogTask
import app.tools.SearchWatcher
import app.ui.DeferredTask
import app.ui.fragment.AccountFragment
import app.ui.fragment.DismissClickListener
import app.ui.fragment.LayoutListener
import app.ui.fragment.ProjectFilesFragment
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.JsonParser
import membership.PackageListLoader
import top.ralravex.script.MainActivity
import top.ralravex.script.R
import top.ralravex.script.SplashActivity
import top.ralravex.script.func.AdConfigTask
import top.ralravex.script.func.getWithHeaders
import top.ralravex.script.func.ImageSetTask
import top.ralravex.script.func.KeyValueStore
import top.ralravex.script.func.ScriptFiles
import top.ralravex.script.func.ScriptUtils
import top.ralravex.script.js.Dialogs
import top.ralravex.script.js.LogWindowManager
import top.ralravex.script.js.Threads
import top.ralravex.script.js.floatDialogs.FloatDialog
import top.ralravex.script.project.Project
import top.ralravex.script.project.json.RalravexResponse
import top.ralravex.script.project.json.RalravexScriptJsonGroupMethodSettingPageParam
import top.ralravex.script.scriptActivity.SettingsActivity
import top.ralravex.script.scriptActivity.SettingsDelegate
import top.ralravex.script.service.ConsoleCode
import top.ralravex.script.service.QueueService
import top.ralravex.script.ui.form.RalravexScriptFileTextPreference
import top.ralravex.script.ui.form.RalravexScriptImagePickerPreference
import top.ralravex.script.ui.home.LogActivity
import top.ralravex.script.ui.home.activity.MembershipPackPayActivity
import top.ralravex.script.ui.home.activity.MembershipPayCashierActivity
import ui.settings.SettingPageFragment
import java.io.File
import java.io.IOException

/**
 * 按 [type] 选择要执行的任务，[target] 与 [arg] 是该任务的两个参数。
 */
class ActionRunner(
    val type: Int,
    val target: Any?,
    val arg: Any?,
) : Runnable {

    override fun run() {
        // Each branch ends with return, so exactly one branch runs per call, and the same instance
        // repeats the same job if it is posted twice.
        when (type) {
            0 -> {
                // Case 0 passes the nullable text in arg to the FloatDialog held in target.
                FloatDialog.updateContent(target as FloatDialog, arg as String?)
                return
            }
            1 -> {
                // arg must be the APK File, and the adapter's host is passed along as the context
                // for the install.
                ScriptUtils.installApkFromFile((target as ScriptListAdapter).host, arg as File)
                return
            }
            2 -> {
                val adapter = target as ScriptListAdapter
                // A null exception message falls back to a fixed generic text, so the toast is
                // never blank.
                val msg = (arg as Exception).message ?: "异常"
                Toast.makeText(adapter.host, msg, Toast.LENGTH_LONG).show()
                return
            }
            3 -> {
                val resp = target as RalravexResponse
                val adapter = arg as ScriptListAdapter
                // Case 3 reports an upload response; success shows a fixed message, and failure
                // appends the response's msg to the failure prefix.
                if (resp.success) {
                    Toast.makeText(adapter.host, "上传成功", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(adapter.host, "上传失败：" + resp.msg, Toast.LENGTH_LONG).show()
                }
                return
            }
            4 -> {
                val adapter = target as ScriptListAdapter
                // Case 4 is the failure path that has no response object; arg carries the error
                // text.
                Toast.makeText(adapter.host, "上传失败：" + (arg as String?), Toast.LENGTH_LONG).show()
                return
            }
            5 -> {
                // Case 5 loads the pay banner: it reads app_pay_ad_url from the ad config and
                // loads the drawable here. It then posts ImageSetTask to the main looper, so the
                // ImageView is only touched on the main thread.
                val banner = arg as ImageView
                val fragment = target as ScriptHomeFragment
                try {
                    val config = ScriptUtils.getConfigValue(
                        fragment.context,
                        "ad"
                    )
                    // A missing config, a non-object config, a missing or non-primitive key, or an
                    // empty URL each end the branch silently, leaving the banner unchanged.
                    if (config != null && config.isJsonObject) {
                        val payAdConfig = config.asJsonObject.get("app_pay_ad_url")
                        if (payAdConfig != null && payAdConfig.isJsonPrimitive) {
                            val payAdUrl = payAdConfig.asString
                            if (payAdUrl.isNotEmpty()) {
                                Log.d("debug", "开屏广告图片：$payAdUrl")
                                val ad = ScriptUtils.loadDrawable(payAdUrl)
                                if (ad != null) {
                                    Handler(Looper.getMainLooper()).post(ImageSetTask(ad, banner, 1))
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any parse or load exception goes to the console queue instead of crashing
                    // the thread; requireContext itself throws if the fragment is detached by
                    // then.
                    QueueService.queueOffer(fragment.requireContext(), ConsoleCode.CONSOLE, "请检查config接口，报错原因：" + e.message)
                }
                return
            }
            6 -> {
                // Case 6 renders a settings page. Each param becomes a preference through
                // AppHelper.buildPreference, is added to the fragment's screen, and is recorded in
                // formFields with the class taken from objectField.
                val fragment = target as SettingPageFragment
                @Suppress("UNCHECKED_CAST")
                val params = arg as List<RalravexScriptJsonGroupMethodSettingPageParam>
                Log.d("debug", "开始渲染")
                val appHelper = AppHelper(fragment.requireActivity())
                // One ObjectPool instance is shared by every buildPreference call in this render.
                val objectPool = ObjectPool(5)
                for (param in params) {
                    // A null result skips the param entirely, leaving nothing on the screen or in
                    // formFields for it.
                    val field = appHelper.buildPreference(param, objectPool) ?: continue
                    val pref = field.pref as Preference
                    fragment.preferenceScreen.addPreference(pref)
                    val formFields = fragment.formFields
                    // A preference without a class is still shown but gets no formFields entry.
                    val typeClass = field.objectField as Class<*>?
                    if (typeClass != null) {
                        formFields[pref] = typeClass
                    }
                    // 一个字段可能带出多个子 preference，按下标对应各自的类型
                    val subs = field.subFields as List<*>?
                    if (subs != null && !subs.isEmpty()) {
                        for (i in subs.indices) {
                            val subPref = subs[i] as Preference
                            fragment.preferenceScreen.addPreference(subPref)
                            // subTypes is matched to subFields by index. A sub preference past the
                            // end of subTypes, or one mapped to null, is added without a type; for
                            // example, three subFields with two subTypes leave the third untyped.
                            val subTypes = field.subTypes as List<*>
                            if (i < subTypes.size && subTypes[i] != null) {
                                formFields[subPref] = subTypes[i]
                            }
                        }
                    }
                }
                Log.d("debug", "渲染完成")
                // fragment.activity is null once the fragment is detached; the is-check then fails
                // and all post-render steps are skipped.
                val activity = fragment.activity
                if (activity is SettingsActivity) {
                    // The progress bar SettingsActivity shows in onCreate ends with the render.
                    activity.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
                    val settingsFragment = activity.settingsFragment
                    if (settingsFragment != null) {
                        val screen = settingsFragment.preferenceScreen
                        if (screen != null) {
                            // 给文件/图片选择类的 preference 注册选择回调
                            for (i in 0 until screen.preferenceCount) {
                                // The callbacks go on the top-level preferences of the activity's
                                // settingsFragment screen, which is not necessarily the fragment
                                // just rendered. Each picker gets its own SettingsDelegate, and
                                // other preference kinds are left alone.
                                val pref = screen.getPreference(i)
                                when (pref) {
                                    is RalravexScriptFileTextPreference -> pref.setFilePickerCallback(SettingsDelegate(activity))
                                    is RalravexScriptImagePickerPreference -> pref.setImagePickerCallback(SettingsDelegate(activity))
                                }
                            }
                        }
                    }
                }
                return
            }
            8 -> {
                val fragment = target as LogActivity
                val adapter = arg as List<*>
                // Case 8 scrolls the log list to its last entry, using the list size for the
                // index; for example, 20 entries scroll to position 19.
                fragment.recyclerView.scrollToPosition(adapter.size - 1)
                return
            }
            9 -> {
                val fragment = target as SearchWatcher
                val editable = arg as Editable
                val activity = fragment.activity
                // The trim drops every char at or below space on both ends, so input of only
                // spaces or control chars counts as empty.
                val keyword = editable.toString().trim { it <= ' ' }
                // Empty input clears the stored keyword and reloads through LogTask on
                // LogActivity's executor. A real keyword is stored first and then page 1 is
                // loaded.
                if (keyword.isEmpty()) {
                    activity.keyword = ""
                    LogActivity.executor.execute(LogTask(activity, 0))
                } else {
                    activity.keyword = keyword
                    activity.loadPage(1)
                }
                return
            }
            10 -> {
                // Case 10 handles an account sync result on the pack pay screen; nothing happens
                // if the activity is already finishing.
                val fragment = target as MembershipPackPayActivity
                if (!fragment.isFinishing) {
                    val apiResult = arg as ApiResult
                    val success = apiResult.success
                    if (!success) {
                        val message = apiResult.message
                        // On a failed sync, handleExpiredLogin picks the path. True shows the
                        // server message, or a fallback string, and closes the activity. False
                        // falls through and reloads the package list like a non-member.
                        val handled = AccountUtils.handleExpiredLogin(
                            fragment.applicationContext,
                            message
                        )
                        if (handled) {
                            val msg = if (TextUtils.isEmpty(message)) {
                                fragment.getString(R.string.load_packages_failed)
                            } else {
                                message
                            }
                            Toast.makeText(fragment, msg, Toast.LENGTH_LONG).show()
                            fragment.finish()
                            return
                        }
                    }
                    // Only a successful sync with an active membership closes the screen with
                    // RESULT_OK. Every other remaining case shows the loading bar, hides the empty
                    // text and loads packages through PackageListLoader on BackgroundExecutor.
                    if (success && AccountUtils.isMembershipActive(fragment.applicationContext)) {
                        Toast.makeText(
                            fragment,
                            R.string.membership_active_now,
                            Toast.LENGTH_SHORT
                        ).show()
                        fragment.setResult(Activity.RESULT_OK)
                        fragment.finish()
                    } else {
                        fragment.loadingBar.visibility = View.VISIBLE
                        fragment.emptyText.visibility = View.GONE
                        BackgroundExecutor.execute(PackageListLoader(fragment, 1))
                    }
                }
                return
            }
            11 -> {
                // Case 11 applies a package list result. The loading bar is hidden even when the
                // activity is finishing, but the rest runs only when it is not.
                val fragment = target as MembershipPackPayActivity
                fragment.loadingBar.visibility = View.GONE
                if (!fragment.isFinishing) {
                    val requestResult = arg as RequestResult
                    // On failure the list is cleared and the empty text shows the message or a
                    // fallback. A successful but empty list shows a fixed no-packages text.
                    // updatePayButton runs on all three paths, so the button follows the new
                    // items.
                    if (!requestResult.result) {
                        fragment.emptyText.visibility = View.VISIBLE
                        val message = requestResult.message as String?
                        fragment.emptyText.text = if (TextUtils.isEmpty(message)) {
                            fragment.getString(R.string.load_packages_failed)
                        } else {
                            message
                        }
                        fragment.packAdapter.setItems(ArrayList<Any>())
                        fragment.updatePayButton()
                    } else {
                        val list = requestResult.items as ArrayList<*>
                        if (list.isEmpty()) {
                            fragment.emptyText.visibility = View.VISIBLE
                            fragment.emptyText.setText(R.string.no_packages_available)
                            fragment.packAdapter.setItems(ArrayList<Any>())
                            fragment.updatePayButton()
                        } else {
                            fragment.emptyText.visibility = View.GONE
                            fragment.packAdapter.setItems(list)
                            fragment.updatePayButton()
                        }
                    }
                }
                return
            }
            12 -> {
                // Case 12 passes the failed order straight to the cashier activity's static
                // onAppOrderError.
                MembershipPayCashierActivity.onAppOrderError(
                    target as MembershipPayCashierActivity,
                    arg as OrderResult
                )
                return
            }
            13 -> {
                // Case 13 is the background half of the publish flow: arg is the Context used for
                // syncAccount. The result returns to the UI thread as case 14 for the same
                // fragment, and requireActivity throws if the fragment is detached.
                val fragment = target as ProjectFilesFragment
                val result: ApiResult = AccountApi.syncAccount(
                    arg as Context
                )
                fragment.requireActivity().runOnUiThread(
                    ActionRunner(14, fragment, result)
                )
                return
            }
            14 -> {
                // Case 14 gates packing. A failed sync shows an error, an inactive membership
                // shows an upgrade dialog, and only an active member reaches the packager and
                // project checks.
                val fragment = target as ProjectFilesFragment
                // When fragment.isAdded is false, the sync result is dropped and nothing is shown.
                if (fragment.isAdded) {
                    val syncResult = arg as ApiResult
                    if (!syncResult.success) {
                        val applicationContext = fragment.requireContext().applicationContext
                        val message = syncResult.message
                        // Here the return value of handleExpiredLogin is not used, so the toast
                        // shows on every failed sync, unlike cases 10 and 16.
                        AccountUtils.handleExpiredLogin(applicationContext, message)
                        Toast.makeText(
                            fragment.requireContext(),
                            if (TextUtils.isEmpty(message)) fragment.getString(R.string.auth_failed) else message,
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (!AccountUtils.isMembershipActive(fragment.requireContext())) {
                        val ctx = fragment.requireContext()
                        // The dialog view is inflated without a parent. The !! on each
                        // findViewById throws NullPointerException if the layout lacks that id.
                        val dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_upgrade_membership, null)
                        val title = dialogView.findViewById<TextView>(R.id.upgradeTitle)!!
                        title.setText(R.string.open_membership_for_publish)
                        val closeButton = dialogView.findViewById<ImageButton>(R.id.closeButton)!!
                        // An override theme id of 0 makes the builder use the context's own alert
                        // dialog theme.
                        val builder = MaterialAlertDialogBuilder(ctx, 0)
                        builder.setView(dialogView)
                        builder.setMessage(R.string.open_membership_message)
                        // The positive button goes to DialogClickListener code 4 with the fragment
                        // and context, and the close button dismisses the dialog through
                        // DismissClickListener.
                        builder.setPositiveButton(R.string.open_membership_cta, DialogClickListener(4, fragment, ctx))
                        val dialog2 = builder.create()
                        closeButton.setOnClickListener(DismissClickListener(dialog2, 0))
                        dialog2.show()
                    } else {
                        val context = fragment.requireContext()
                        // 需要先安装打包助手
                        try {
                            // getPackageInfo throws NameNotFoundException when the packager app is
                            // absent. That path shows a download prompt and returns before
                            // anything is zipped.
                            context.packageManager.getPackageInfo("com.android.ralravex.script.packager", 0)
                        } catch (e: PackageManager.NameNotFoundException) {
                            val builder = MaterialAlertDialogBuilder(context, 0)
                            builder.setTitle(R.string.packager_missing_title)
                            builder.setMessage(R.string.packager_missing_message)
                            builder.setNegativeButton(android.R.string.cancel, null)
                            builder.setPositiveButton(R.string.packager_download, DialogButtonHandler(fragment, 3))
                            builder.show()
                            return
                        }
                        // The project root is the storage dir. Packing stops with a dialog if that
                        // path is not a directory, and then if it lacks ralravexScript.json at its
                        // root, checked in that order.
                        val baseDir = ScriptUtils.getStorageDir()
                        val rawDir = File(baseDir)
                        if (!rawDir.isDirectory) {
                            val builder = MaterialAlertDialogBuilder(context, 0)
                            builder.setTitle("打包失败")
                            builder.setMessage("项目目录不存在：" + rawDir.absolutePath)
                            builder.setPositiveButton("知道了", null)
                            builder.show()
                        } else if (!File(rawDir, "ralravexScript.json").isFile) {
                            val builder = MaterialAlertDialogBuilder(context, 0)
                            builder.setTitle("缺少配置")
                            builder.setMessage("项目根目录缺少 ralravexScript.json，请先同步项目后重试")
                            builder.setPositiveButton("知道了", null)
                            builder.show()
                        } else {
                            // The export dir lives under the app cache dir. mkdirs runs only when
                            // the dir is missing, and a failed create ends the flow with a dialog.
                            val exportDir = File(context.cacheDir, "pack-export")
                            if (!exportDir.exists() && !exportDir.mkdirs()) {
                                val builder = MaterialAlertDialogBuilder(context, 0)
                                builder.setTitle("打包失败")
                                builder.setMessage("无法创建临时目录：" + exportDir.absolutePath)
                                builder.setPositiveButton("知道了", null)
                                builder.show()
                            } else {
                                // 清理上一次留下的导出文件
                                if (exportDir.isDirectory) {
                                    // listFiles returns null on an I/O error, in which case the
                                    // old exports are left in place.
                                    val oldFiles = exportDir.listFiles()
                                    if (oldFiles != null) {
                                        for (oldFile in oldFiles) {
                                            ProjectFilesFragment.deleteRecursively(oldFile)
                                        }
                                    }
                                }
                                // The millisecond timestamp in the name keeps each export's zip
                                // name distinct.
                                val zipName = "project-pack-" + System.currentTimeMillis() + ".zip"
                                val zipFile = File(exportDir, zipName)
                                // If zipping fails, any partly written zip is deleted before the
                                // error dialog, so no broken archive stays in the export dir.
                                try {
                                    ProjectFilesFragment.zipProject(rawDir, zipFile)
                                } catch (e: IOException) {
                                    if (zipFile.exists()) {
                                        zipFile.delete()
                                    }
                                    val builder = MaterialAlertDialogBuilder(context, 0)
                                    builder.setTitle("打包失败")
                                    builder.setMessage("压缩工程失败：" + e.message)
                                    builder.setPositiveButton("知道了", null)
                                    builder.show()
                                    return
                                }
                                // temporarySubFile is set before the launch and cleared again
                                // below if the launch throws, so it only refers to a zip that was
                                // handed to the packager.
                                fragment.temporarySubFile = zipFile
                                // The zip is shared as a FileProvider content URI. getUriForFile
                                // throws IllegalArgumentException if this authority or the file's
                                // path is not configured in the app's provider.
                                val shareUri = FileProvider.getUriForFile(
                                    context,
                                    "com.android.ralravex.script.provider",
                                    zipFile
                                )
                                // An explicit component targets the packager's activity. The
                                // read-grant flag, together with ClipData carrying the same URI,
                                // lets the receiver open the content URI.
                                val launchIntent = Intent()
                                launchIntent.component = ComponentName(
                                    "com.android.ralravex.script.packager",
                                    "top.ralravex.script.packager.PackagerActivity"
                                )
                                launchIntent.setDataAndType(shareUri, "application/zip")
                                launchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                launchIntent.clipData = ClipData.newRawUri("packProject", shareUri)
                                // The extras carry the script base dir, whether this is the
                                // official package, and a fixed host version name.
                                launchIntent.putExtra("jsBaseDir", ScriptFiles.getJsBaseDir())
                                launchIntent.putExtra("isRalravexScriptApp", ScriptFiles.isOfficialPackage())
                                launchIntent.putExtra("hostVersionName", "1.2.96")
                                try {
                                    // The launch goes through the fragment's openDocJsonLauncher,
                                    // so the reply goes to that launcher's callback. Any
                                    // exception, such as ActivityNotFoundException, rolls back the
                                    // zip and the temp reference.
                                    fragment.openDocJsonLauncher.launch(launchIntent)
                                } catch (e: Exception) {
                                    fragment.temporarySubFile = null
                                    if (zipFile.exists()) {
                                        zipFile.delete()
                                    }
                                    val builder = MaterialAlertDialogBuilder(context, 0)
                                    builder.setTitle("打包失败")
                                    builder.setMessage("无法打开打包助手：" + e.message)
                                    builder.setPositiveButton("知道了", null)
                                    builder.show()
                                }
                            }
                        }
                    }
                }
                return
            }
            15 -> {
                // Case 15 scales the image as a cover once it has a size. Before layout its width
                // or height is 0, so a LayoutListener does the scaling after layout; it is added
                // only while the observer is alive, because adding to a dead one throws.
                val view = arg as ImageView
                if (view.width > 0 && view.height > 0) {
                    AccountFragment.scaleImageCover(view)
                } else {
                    val observer = view.viewTreeObserver
                    if (observer.isAlive) {
                        observer.addOnGlobalLayoutListener(LayoutListener(view, 0))
                    }
                }
                return
            }
            16 -> {
                // Case 16 applies a sync result on the account screen and drops it if the fragment
                // is detached. A toast shows only when handleExpiredLogin returns true, and
                // refreshAccountState runs after every result, success or failure.
                val fragment = target as AccountFragment
                if (fragment.isAdded) {
                    val syncResult = arg as ApiResult
                    if (!syncResult.success) {
                        val handled = AccountUtils.handleExpiredLogin(
                            fragment.requireContext().applicationContext,
                            syncResult.message
                        )
                        if (handled) {
                            Toast.makeText(
                                fragment.requireContext(),
                                syncResult.message,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    fragment.refreshAccountState()
                }
                return
            }
            17 -> {
                // Case 17 clears the storage dir. Each top-level entry goes through deleteAndCount
                // and the counts are summed; for example, entries returning 3 and 4 give 7, which
                // DeferredTask reports with the dialog on the UI thread.
                val dialog = arg as AlertDialog
                val fragment = target as AccountFragment
                try {
                    val storageDir = File(ScriptUtils.getStorageDir())
                    // A missing storage dir or a null listing posts nothing, so no completion task
                    // runs for the dialog.
                    if (storageDir.exists() && storageDir.isDirectory) {
                        val sourceDirs = storageDir.listFiles()
                        if (sourceDirs != null) {
                            var removedCount = 0
                            for (sourceDir in sourceDirs) {
                                removedCount += AccountFragment.deleteAndCount(sourceDir)
                                AccountFragment.sizeOf(sourceDir)
                            }
                            fragment.requireActivity().runOnUiThread(
                                DeferredTask(fragment, dialog, removedCount, 2)
                            )
                        }
                    }
                } catch (e: Exception) {
                    // Any exception goes to DispatchTask code 5 along with the dialog. If the
                    // activity is already gone, the safe call posts nothing.
                    fragment.activity?.runOnUiThread(
                        DispatchTask(5, fragment, dialog, e)
                    )
                }
                return
            }
            18 -> {
                val fragment = target as AccountFragment
                // Case 18 is the background half for the account screen: arg is the Context for
                // syncAccount, and the result comes back on the UI thread as case 16.
                val syncResult = AccountApi.syncAccount(arg as Context)
                fragment.requireActivity().runOnUiThread(
                    ActionRunner(16, fragment, syncResult)
                )
                return
            }
            24 -> {
                // Case 24 checks the box and passes null text to UiHelper.setTextOrHide for the
                // TextView in arg.
                val checkBox = target as MaterialCheckBox
                checkBox.isChecked = true
                UiHelper.setTextOrHide(arg as TextView, null)
                return
            }

            25 -> {
                val activity = target as MainActivity
                // Case 25 shows a notice with the connection address from arg, and the button goes
                // to EmptyClickListener code 1.
                val builder = MaterialAlertDialogBuilder(activity, 0)
                val message = "连接地址：" + (arg as String?)
                builder.setMessage(message)
                builder.setTitle("温馨提示")
                builder.setPositiveButton("知道了", EmptyClickListener(1))
                builder.show()
                return
            }

            26 -> {
                // 拉取远程配置并缓存 300 秒
                val fragment = arg as KeyValueStore
                // Only the first api entry of type config is used. With no apis the branch does
                // nothing, and with no such entry it returns before any request.
                val activity = target as SplashActivity
                var url = ""
                // Project.info is called again for each access below, and each call is asserted
                // non-null.
                val apis = Project.info(activity)!!.apis
                if (apis != null && !apis.isEmpty()) {
                    for (index in 0 until apis.size) {
                        if (Project.info(activity)!!.apis[index].type == "config") {
                            url = Project.info(activity)!!.apis[index].url
                            break
                        }
                    }
                    Log.d("debug", "URL地址是：" + url)
                    if (url.isEmpty()) return
                    try {
                        Log.d(
                            "debug",
                            "数据：" + Project.info(activity)!!.host + url
                        )
                        // The URL is the Project.info host plus the api url, passed through
                        // RemoteHosts.resolve. A null body throws here and lands in the catch.
                        val responseBody = getWithHeaders(RemoteHosts.resolve(Project.info(activity)!!.host + url), null).body!!.string()
                        Log.d("debug", "返回数据：$responseBody")
                        val jsonObject = JsonParser.parseString(responseBody).asJsonObject
                        // Only code 0 stores data under RalravexConfig; any other code leaves the
                        // old config and cache time as they were and posts nothing.
                        if (jsonObject.get("code").asInt == 0) {
                            val data = jsonObject.get("data").asJsonObject
                            Log.d("debug", "配置数据：$data")
                            fragment.putObject(data, "RalravexConfig")
                            // The splash ad check runs only after the new data is stored, and only
                            // when showAd is set and app_open_url is a primitive in the ad config.
                            if (Project.info(activity)!!.showAd) {
                                val config = ScriptUtils.getConfigValue(activity, "ad")
                                if (config != null && config.isJsonObject) {
                                    val adUrl = config.asJsonObject.get("app_open_url")
                                    if (adUrl != null && adUrl.isJsonPrimitive) {
                                        ScriptUtils.showSplashAd(
                                            activity,
                                            adUrl.asString
                                        )
                                    }
                                }
                            }
                            // The cache deadline is kept in seconds, computed as current millis
                            // divided by 1000 plus 300; for example, 1000000 s now gives 1000300.
                            fragment.putLong(
                                "RalravexConfig:cache:second",
                                (System.currentTimeMillis() / 1000) + 300
                            )
                            Log.d(
                                "debug",
                                "设置缓存时间：" + fragment.getLong(
                                    "RalravexConfig:cache:second"
                                )
                            )
                        }
                    } catch (e: Exception) {
                        // Network, parse and cast failures all end here and post AdConfigTask code
                        // 1 to the main looper.
                        Log.d("debug", "配置接口请求失败：" + e.message)
                        Handler(Looper.getMainLooper()).post(AdConfigTask(activity, 1))
                    }
                }
                return
            }

            27 -> {
                // Case 27 passes the AlertDialog in arg to the static Dialogs.applyMaxHeight
                // together with its Dialogs owner.
                Dialogs.applyMaxHeight(target as Dialogs, arg as AlertDialog)
                return
            }

            28 -> {
                // Case 28 passes the nullable title in arg to the static
                // LogWindowManager.applyTitleText for the manager in target.
                LogWindowManager.applyTitleText(target as LogWindowManager, arg as String?)
                return
            }

            else -> {
                // Every other code, including 7 and 19 through 23, goes to Threads.runCallback
                // with arg passed through uncast.
                Threads.runCallback(target as Threads, arg)
                return
            }
        }
    }
}
