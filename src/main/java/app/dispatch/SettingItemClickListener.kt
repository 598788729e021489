/*
 * Routes clicks on two kinds of views: rows of a script settings list and payment option rows. For
 * a settings row, the row's SettingList type chooses the action. It can open an HTML, statistics
 * or settings screen, show a dialog, or start an update task on a new thread. It can also run a JS
 * file, or zip the log directory and post the archive as a multipart form with an MD5-signed
 * field. For a payment row, the row list of a PayBeforeActivity is torn down and rebuilt after the
 * chosen index is recorded. The listener holds no state beyond its four constructor values.
 */
package app.dispatch

import okhttp3.Headers.Companion.headersOf
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import s5.UploadCallback
import app.config.RemoteHosts
import top.ralravex.script.R
import top.ralravex.script.func.KeyValueStore
import top.ralravex.script.func.ScriptUtils
import top.ralravex.script.js.Engines
import top.ralravex.script.project.Project
import top.ralravex.script.script.data.SettingList
import top.ralravex.script.scriptActivity.HtmlActivity
import top.ralravex.script.scriptActivity.PayBeforeActivity
import top.ralravex.script.scriptActivity.SettingsActivity
import top.ralravex.script.scriptActivity.StatisticsActivity
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * kind 0 requires owner to be a ScriptListAdapter and data a SettingList. Any other kind requires
 * owner to be a PayBeforeActivity and data the clicked LinearLayout, and a mismatch fails with
 * ClassCastException on click. methodIndex is sent as the "index" extra to SettingsActivity for
 * kind 0 and becomes the selected payment index otherwise.
 */
class SettingItemClickListener(
    private val methodIndex: Int,
    private val owner: Any?,
    private val data: Any?,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val adapter = owner as ScriptListAdapter
                val list = data as SettingList
                val context = adapter.host
                // Types are compared as exact strings in a fixed order. A type matching none of
                // the named branches falls into the final else, where only settingService, qiwei
                // and execJs do anything.
                if(list.getType() == "notice") {
                    val intent = Intent(context, HtmlActivity::class.java)
                    intent.putExtra("file", list.getFile())
                    intent.putExtra("title", list.getTitle())
                    context.startActivity(intent)
                }else if(list.getType() == "customerService"){
                    Log.d("debug", ":::" + list.getDescription())
                    val builder = MaterialAlertDialogBuilder(context, 0)
                    builder.setTitle("温馨提示")
                    builder.setMessage(list.getDescription())
                    builder.setPositiveButton("确定", null)
                    builder.show()
                }else if(list.getType() == "statistics"){
                    val intent = Intent(context, StatisticsActivity::class.java)
                    intent.putExtra("jsFile", list.getJsFile())
                    intent.putExtra("title", list.getTitle())
                    context.startActivity(intent)
                }else if(list.getType() == "clear"){
                    // Confirm and cancel each get their own ScriptResetHandler, told apart by the
                    // second argument.
                    val builder = MaterialAlertDialogBuilder(context, 0)
                    builder.setTitle("温馨提示")
                    builder.setMessage(list.getDescription())
                    builder.setPositiveButton("确定", ScriptResetHandler(adapter, 0))
                    builder.setNegativeButton("取消", ScriptResetHandler(adapter, 1))
                    builder.show()
                } else if(list.getType() == "updateApp"){
                    // The update URL is the project host joined with the item's url and passed
                    // through RemoteHosts.resolve; the log upload URL below is built the same way.
                    val updateUrl = RemoteHosts.resolve(Project.info(context).getHost() + list.getUrl())
                    // Handler() with no arguments binds to the Looper of the thread running
                    // onClick, so the background DispatchTask has that thread to post back to.
                    val handler = Handler()
                    val updateTask = DispatchTask(0, adapter, updateUrl, handler)
                    Thread(updateTask).start()
                } else if(list.getType() == "uploadLog"){
                    val directoryPath = ScriptUtils.getStorageDir() + "/log"
                    val directory = File(directoryPath)
                    val files: Array<File>? = directory.listFiles()
                    // 删除一周之前的日志
                    if(files != null){
                        // The cutoff is now minus one week, so a file last modified eight days ago
                        // is deleted while one from six days ago is kept. Only plain files are
                        // removed, and a failed delete is ignored.
                        val calendar: Calendar = Calendar.getInstance()
                        calendar.add(Calendar.WEEK_OF_YEAR, -1)
                        val weekBefore: Date = calendar.time
                        for (file in files) {
                            if (file.isFile && file.lastModified() < weekBefore.time) {
                                if (file.delete()) {
                                    println("Deleted: " + file.name)
                                }
                            }
                        }
                    }
                    // The archive name is the current time in milliseconds plus ".dk.zip", and it
                    // is written inside the same log directory it archives.
                    var filePath:String = directoryPath + "/"
                    filePath += System.currentTimeMillis();
                    filePath += ".dk.zip"
                    var zipFile: File? = null
                    try {
                        Log.d("debug","zip文件路径：" + filePath)
                        zipFile = File(filePath);
                        // If a file with this exact name already exists, no archive is built and
                        // the existing file is uploaded as it is.
                        if(!zipFile.exists()){
                            var result = File(filePath).createNewFile()
                            Log.d("debug","zip文件创建：" + result)
                            val file = File(directoryPath)

                            val fos = FileOutputStream(filePath)
                            val zipOut = ZipOutputStream(fos)
                            zipOut.use {
                            // The new archive is itself in the listing, so it is filtered out here
                            // and again by name inside the loop; without this the zip would try to
                            // include itself.
                            val files = file.listFiles()?.filter { it.name != File(filePath).name }
                            if (files == null || files.size == 0) {
                                // With no other file to archive, this FileNotFoundException is an
                                // IOException. The catch below then deletes the empty archive, and
                                // the user sees the no-log toast.
                                throw FileNotFoundException("没有日志文件: $directoryPath")
                            }
                            val buffer = ByteArray(1024)
                            for (f in files) {
                                if(f.name == zipFile.name){
                                    continue
                                }
                                FileInputStream(f).use { fis ->
                                zipOut.putNextEntry(ZipEntry(f.name))
                                var length: Int
                                // read returns -1 at end of stream, ending the loop; each pass
                                // copies up to 1024 bytes.
                                while (fis.read(buffer).also { length = it } >= 0) {
                                    zipOut.write(buffer, 0, length)
                                }
                                }
                            }
                            }
                            zipFile = File(filePath)
                        }
                    }catch (e: IOException) {
                        Log.d("debug", "压缩错误：" + e.message)
                        // A partial or empty archive is removed and zipFile set to null, so
                        // nothing is uploaded.
                        File(filePath).delete()
                        zipFile = null
                    }
                    if(zipFile == null){
                        Toast.makeText(context, "没有日志文件", Toast.LENGTH_LONG).show()
                    }else {
                        Log.d("debug", "文件地址："+ zipFile.toString())
                        val fileList = ArrayList<File>()
                        fileList.add(zipFile)
                        val params = HashMap<String, String>()
                        params["android_id"] = ScriptUtils.getAndroidId(context)
                        // The timestamp is in whole seconds: 12345678 ms becomes "12345".
                        params["timestamp"] = (System.currentTimeMillis()/1000).toString()
                        val pref = KeyValueStore(context, "")
                        val token: String = pref.getStringSafe("token")
                        try {
                            // The signed string is android_id, the stored token and the timestamp
                            // concatenated in that order, encoded as UTF-8 before hashing.
                            val secret = params.get("android_id") + token + params.get("timestamp")
                            val digest: MessageDigest = MessageDigest.getInstance("MD5")
                            val hashBytes: ByteArray = digest.digest(
                                secret
                                    .toByteArray(StandardCharsets.UTF_8)
                            )
                            val sb = StringBuilder()
                            for (b in hashBytes) {
                                // Each byte becomes two lowercase hex digits, so the hash is
                                // always 32 characters. Masking with 0xff turns byte -1 into 255,
                                // giving "ff", and byte 10 gives "a", padded to "0a".
                                val hex = Integer.toHexString(b.toInt() and 0xff)
                                if (hex.length == 1) sb.append('0')
                                sb.append(hex)
                            }
                            params.put("secret", sb.toString() )
                        } catch (e: NoSuchAlgorithmException) {
                            throw java.lang.RuntimeException(e)
                        }
                        val fullUrl = RemoteHosts.resolve(Project.info(context).getHost() + list.getUrl())
                        val callback = UploadCallback(adapter, zipFile)
                        val multipartBuilder = MultipartBody.Builder()
                        multipartBuilder.setType(MultipartBody.FORM)
                        // 添加文件
                        for (file in fileList) {
                            // The form field name and the file name are both the archive's own
                            // name.
                            val headers = headersOf(
                                "Content-Disposition",
                                "form-data; name=\"" + file.name + "\"; filename=\"" + file.name + "\""
                            )
                            var mediaType: MediaType? = null
                            // If parsing fails, mediaType stays null and the file part has no type.
                            try {
                                mediaType = "application/octet-stream".toMediaTypeOrNull()
                            } catch (e: IllegalArgumentException) {
                            }
                            multipartBuilder.addPart(headers, file.asRequestBody(mediaType))
                        }

                        // 添加参数
                        for (key in params.keys) {
                            // The fields android_id, timestamp and secret follow the file part.
                            // HashMap iteration sets their order, which is not fixed.
                            val value = params[key]
                            multipartBuilder.addFormDataPart(key, value!!)
                        }
                        // build() throws IllegalStateException when there is no part.
                        val requestBody = multipartBuilder.build()
                        val requestBuilder = Request.Builder()
                        requestBuilder.url(fullUrl)
                        requestBuilder.post(requestBody)
                        val request = requestBuilder.build()
                        val client = OkHttpClient()
                        // The call runs asynchronously, and onClick returns before any response
                        // arrives. UploadCallback is given the adapter and the archive file.
                        client.newCall(request).enqueue(callback)
                    }
                } else {
                    // settingService and qiwei each open SettingsActivity only when the item has a
                    // setting page with params, and qiwei also asks for a submit button. Such an
                    // item without them does nothing on click.
                    if(list.getType() == "settingService" && list.getSettingPage() != null && list.getSettingPage().getParams() != null){
                        Log.d("debug", ":::" + list.getDescription())
                        val intent = Intent(context, SettingsActivity::class.java)
                        intent.putExtra("index", methodIndex)
                        intent.putExtra("type", "setting")
                        Log.d("debug", "methodIndex:::" + methodIndex)
                        context.startActivity(intent)
                    }
                    if(list.getType() == "qiwei" && list.getSettingPage() != null && list.getSettingPage().getParams() != null){
                        Log.d("debug", ":::" + list.getDescription())
                        val intent = Intent(context, SettingsActivity::class.java)
                        intent.putExtra("index", methodIndex)
                        intent.putExtra("type", "setting")
                        intent.putExtra("showSubmitBtn", true)
                        Log.d("debug", "methodIndex:::" + methodIndex)
                        context.startActivity(intent)
                    }
                    if(list.getType() == "execJs"){
                        // A null or empty jsFile shows a toast instead of running. Otherwise the
                        // path is passed to Engines.execScript with false as the second argument.
                        if(list.getJsFile() != null && list.getJsFile() != ""){
                            val engines = Engines(context)
                            engines.execScript(
                                File(list.getJsFile()),
                                false
                            )
                        }else{
                            Toast.makeText(context, "请配置jsFile", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }

            else -> {
                // The clicked row's listener is removed first, so it cannot fire again before the
                // rows are rebuilt.
                val activity = owner as PayBeforeActivity
                (data as LinearLayout).setOnClickListener(null)
                // The rows live in pay_options, where addPayOption appends them.
                (activity.findViewById<View>(R.id.pay_options) as LinearLayout).removeAllViews()
                // selectedIndex is updated before addPayOption runs for any of the new rows.
                activity.selectedIndex = methodIndex
                if (!activity.days.isEmpty()) {
                    for (i in 0 until activity.days.size()) {
                        // Rows are rebuilt for every index in days whose money string is not "0".
                        // moneys is read at the same index, so it must be at least as long as
                        // days. For example, moneys "0","6","12" with three days produce rows for
                        // indexes 1 and 2.
                        if (activity.moneys[i].asString != "0") {
                            activity.addPayOption(i, activity.days[i].asString, activity.moneys[i].asString)
                        }
                    }
                }
            }

        }
    }
}
