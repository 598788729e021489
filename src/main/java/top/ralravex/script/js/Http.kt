/*
 * Exposes HTTP calls to Rhino scripts through OkHttp: the public get, post, postStream and
 * download overloads turn JS objects into a JSON string or a header map and funnel into the
 * _getHeaders, _postHeaders, _postStreamHeaders and downloadHeaders workers. Each request builds a
 * fresh client from the three timeout fields, so timeout setters affect only requests started
 * after them. GET and POST block and return the body text or null, while download blocks and
 * rethrows. postStream hands its request to BackgroundExecutor and postFile enqueues its own, and
 * both report through callbacks. Stream callbacks go through _callJavaScriptCallback, which enters
 * a Rhino context and uses the scope given to setScope.
 */
package top.ralravex.script.js

import android.content.Context
import android.util.Log
import executor.BackgroundExecutor
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import top.ralravex.script.func.ScriptUtils
import top.ralravex.script.js.interfaces.HttpCallback
import org.mozilla.javascript.Callable
import org.mozilla.javascript.NativeJSON
import org.mozilla.javascript.Scriptable
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

open class Http(protected val context: Context, protected val ctx: org.mozilla.javascript.Context?) {

    /**
     * Used as both scope and this for JS callbacks; when null, each callback gets a fresh set of
     * standard objects instead. It is exposed as a plain field so subclasses and Java code read it
     * directly.
     */
    @JvmField
    protected var scope: Scriptable? = null

    /**
     * Timeouts in seconds, read only when createHttpClient builds a client; the defaults are 10 s
     * to connect and 30 s each for read and write.
     */
    private var connectTimeoutSeconds: Long = 10
    private var readTimeoutSeconds: Long = 30
    private var writeTimeoutSeconds: Long = 30

    /**
     * 同步 GET 请求
     *
     * @param url 目标 URL
     * @return 返回的字符串响应，失败时返回 null
     */
    fun get(url: String): String? {
        // A null header map means no extra headers are added.
        return _getHeaders(url, null)
    }

    /**
     * 同步 GET 请求
     *
     * @param url     目标 URL
     * @param headers 请求头（如 token、User-Agent 等）
     * @return 返回的字符串响应，失败时返回 null
     */
    fun get(url: String, headers: Scriptable?): String? {
        return _getHeaders(url, ScriptUtils.scriptableToMap(headers))
    }

    /**
     * Same path as get(url, headers); both convert the script object with
     * ScriptUtils.scriptableToMap.
     */
    fun getHeaders(url: String, headers: Scriptable?): String? {
        return _getHeaders(url, ScriptUtils.scriptableToMap(headers))
    }

    /**
     * 同步 POST 请求（JSON 格式）
     *
     * @param url      目标 URL
     * @param jsonBody 请求体对象（会被序列化为 JSON）
     * @return 返回的字符串响应，失败时返回 null
     */
    fun post(url: String, jsonBody: Scriptable): String? {
        // Serializes with no replacer and no indent, so the body is compact JSON text; the
        // object's parent scope serves as the stringify scope.
        val jsonString = NativeJSON.stringify(
            ctx, jsonBody.parentScope, jsonBody, null, null
        ).toString()
        Log.d("debug", "话术内容请求：$jsonString")
        return _postHeaders(url, jsonString, null)
    }

    /**
     * 同步 POST 请求（JSON 格式）
     *
     * @param url      目标 URL
     * @param body     请求体对象（会被序列化为 JSON）
     * @param headers  请求头对象
     * @return 返回的字符串响应，失败时返回 null
     */
    fun postHeaders(url: String, body: Scriptable, headers: Scriptable?): String? {
        val jsonBody = NativeJSON.stringify(
            ctx, body.parentScope, body, null, null
        ).toString()
        Log.d("debug", "话术内容请求：$jsonBody")
        val headersMap = ScriptUtils.scriptableToMap(headers)
        return _postHeaders(url, jsonBody, headersMap)
    }

    /**
     * 同步 POST 请求（JSON 格式）
     * @param url      目标 URL
     * @param jsonBody 请求体对象（会被序列化为 JSON）
     * @param headers  请求头（如 token、User-Agent 等）
     * @return 返回的字符串响应，失败时返回 null
     */
    fun post(url: String, jsonBody: Scriptable, headers: Scriptable?): String? {
        val body = NativeJSON.stringify(
            ctx, jsonBody.parentScope, jsonBody, null, null
        ).toString()
        Log.d("debug", "话术内容请求：$body")
        return _postHeaders(url, body, ScriptUtils.scriptableToMap(headers))
    }

    /**
     * 流式 POST 请求，在后台线程逐行读取响应
     *
     * @param url         目标 URL
     * @param jsonBody    JSON 请求体
     * @param onLine      每收到一行数据调用的 JS 回调（String data）
     * @param onEnd       请求出错时调用的 JS 回调（String 错误信息）
     */
    fun postStream(url: String, jsonBody: Scriptable, onLine: Callable?, onEnd: Callable?) {
        // Only serialization happens on the calling thread; the request itself is handed to
        // BackgroundExecutor.
        val body = NativeJSON.stringify(
            ctx, jsonBody.parentScope, jsonBody, null, null
        ).toString()
        _postStreamHeaders(url, body, null, onLine, onEnd)
    }

    /**
     * 带请求头的流式 POST 请求
     */
    fun postStream(url: String, jsonBody: Scriptable, headers: Scriptable?, onLine: Callable?, onEnd: Callable?) {
        val body = NativeJSON.stringify(
            ctx, jsonBody.parentScope, jsonBody, null, null
        ).toString()
        // A null headers object is passed on as null rather than being converted.
        _postStreamHeaders(
            url,
            body,
            if (headers != null) ScriptUtils.scriptableToMap(headers) else null,
            onLine,
            onEnd
        )
    }

    /**
     * 下载文件
     *
     * @param url        文件地址
     * @param filePath   保存路径
     * @return 成功保存的绝对路径
     * @throws IOException 如果下载失败
     */
    @Throws(IOException::class)
    fun download(url: String, filePath: String): String {
        // Unlike get and post, failures here surface as IOException instead of a null result.
        return downloadHeaders(url, filePath, null)
    }

    /**
     * 带请求头下载文件
     */
    @Throws(IOException::class)
    fun download(url: String, filePath: String, headers: Scriptable?): String {
        return downloadHeaders(url, filePath, ScriptUtils.scriptableToMap(headers))
    }

    /**
     * 在 JS 上下文中调用回调，未设置 scope 时使用标准对象
     */
    private fun _callJavaScriptCallback(jsCallback: Callable?, data: String?) {
        // With no callback there is nothing to invoke, and the data is dropped.
        if (jsCallback == null) return

        try {
            // Rhino binds a Context to the current thread, and stream callbacks are called from
            // the worker thread, so each call enters its own Context; the finally block exits it
            // to keep enter and exit balanced.
            val jsContext = org.mozilla.javascript.Context.enter()
            try {
                val theScope = if (scope != null) scope else jsContext.initStandardObjects()
                // The callback receives one argument, the data string, which may be null when an
                // exception has no message.
                jsCallback.call(
                    jsContext,
                    theScope,
                    theScope,
                    arrayOf<Any?>(data)
                )
            } finally {
                org.mozilla.javascript.Context.exit()
            }
        } catch (e: Exception) {
            // Errors thrown by the script are logged and swallowed, so they do not break the
            // stream loop or escape to the worker.
            Log.e("Http", "调用JavaScript回调失败：" + e.message)
        }
    }

    /**
     * 按当前超时设置创建客户端
     */
    private fun createHttpClient(): OkHttpClient {
        // A new client per request means no connection pool or dispatcher is shared between calls.
        return OkHttpClient.Builder()
            .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS)
            .build()
    }

    /**
     * onEnd is called only on failure: a non-2xx status, a null body or an exception. When the
     * stream ends normally, neither callback is told.
     */
    private fun runPostStream(
        url: String,
        jsonBody: String,
        headers: Map<String, String>?,
        onLine: Callable?,
        onEnd: Callable?
    ) {
        val client = createHttpClient()
        val body = jsonBody.toRequestBody(JSON)
        val  builder = Request.Builder()
        builder.url(url)
        builder.post(body)

        headers?.entries?.forEach { entry ->
            builder.addHeader(entry.key, entry.value)
        }

        try {
            client.newCall(builder.build()).execute()
                .use { response ->
                    if (!response.isSuccessful) {
                        // Example: a 503 reply with reason Service Unavailable yields the text
                        // HTTP 503: Service Unavailable.
                        _callJavaScriptCallback(
                            onEnd, "HTTP " + response.code + ": " + response.message
                        )
                        // Because use is inline, this return leaves runPostStream itself, and use
                        // still closes the response.
                        return
                    }

                    val responseBody = response.body
                    if (responseBody == null) {
                        _callJavaScriptCallback(onEnd, "Empty response body")
                        return
                    }

                    // Decodes as UTF-8 regardless of the response charset and hands each line to
                    // onLine without its line terminator.
                    BufferedReader(
                        InputStreamReader(
                            responseBody.byteStream(),
                            StandardCharsets.UTF_8
                        )
                    ).use { reader ->
                        var line: String?
                        while ((reader.readLine().also { line = it }) != null) {
                            // Lets an interrupted worker stop consuming the stream; leaving the
                            // loop closes the reader and the response.
                            if (Thread.currentThread().isInterrupted()) break
                            if (onLine != null) {
                                _callJavaScriptCallback(onLine, line?:"")
                            }
                        }
                    }
                }
        } catch (e: IOException) {
            // IOException is caught before the general Exception, so network errors reach onEnd
            // with their bare message, while anything else gets the Unexpected error prefix.
            Log.e("Http", "流式请求失败：" + e.message)
            if (onEnd != null) {
                _callJavaScriptCallback(onEnd, e.message)
            }
        } catch (e: Exception) {
            Log.e("Http", "流式请求异常：" + e.message)
            if (onEnd != null) {
                _callJavaScriptCallback(onEnd, "Unexpected error: " + e.message)
            }
        }
    }

    /**
     * Blocking GET; a non-2xx status is turned into an IOException, so it takes the same path as
     * network errors and returns null.
     */
    fun _getHeaders(url: String, headers: Map<String, String>?): String? {
        Log.d("debug", "请求了9哦")
        val client = createHttpClient()
        val builder = Request.Builder().url(url)
        val request = builder.get().apply { headers?.forEach { (k, v) -> addHeader(k, v) } }
        return try {
            client.newCall(request.build()).execute().use { response ->
                println("请求成功了么：" + response.isSuccessful)
                if (!response.isSuccessful) {
                    throw  IOException("Unexpected code $response")
                }
                // Returns straight out of _getHeaders from inside use, reading the whole body into
                // memory before the response is closed.
                return response.body!!.string()
            }
        } catch (e: IOException) {
            Log.d("debug", "异常了：" + e.message)
            null
        }
    }

    /**
     * Blocking JSON POST; a non-2xx status and a network error both are logged and yield null.
     */
    fun _postHeaders(
        url: String,
        jsonBody: String,
        headers: Map<String, String>?
    ): String? {
        Log.d("debug", "json:$jsonBody")
        val client = createHttpClient()
        // Sent with Content-Type application/json; charset=utf-8 from the companion constant.
        val body = jsonBody.toRequestBody(JSON)
        val builder = Request.Builder().url(url).post(body)
        headers?.forEach { (k, v) -> builder.addHeader(k, v) }

        return try {
            client.newCall(builder.build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Unexpected code $response")
                return response.body!!.string()
            }
        } catch (e: IOException) {
            Log.d("debug", "异常了：" + e.message)
            null
        }
    }

    fun _postStreamHeaders(
        url: String,
        jsonBody: String,
        headers: Map<String, String>?,
        onLine: Callable?,
        onEnd: Callable?
    ) {
        // Submits the request to BackgroundExecutor.execute instead of running it here, so the
        // callbacks fire from whatever thread that executor runs it on.
        BackgroundExecutor.execute {
            runPostStream(
                url,
                jsonBody,
                headers,
                onLine,
                onEnd
            )
        }
    }

    /**
     * Blocking download that streams the body to filePath and returns its absolute path; every
     * failure is logged and rethrown rather than turned into null.
     */
    @Throws(IOException::class)
    fun downloadHeaders(url: String, filePath: String, headers: Map<String, String>?): String {
        val client = createHttpClient()
        val builder = Request.Builder().url(url)
        headers?.forEach { (k, v) -> builder.addHeader(k, v) }
        return try {
            client.newCall(builder.build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Unexpected code $response")

                val body = response.body ?: throw IOException("Empty response body")

                val file = File(filePath)
                val parent = file.parentFile
                // Missing parent directories are created. If mkdirs fails this is only logged, and
                // opening the FileOutputStream then throws, which lands in the catch below.
                if (parent != null && !parent.exists()) {
                    if (!parent.mkdirs()) Log.w("Http", "创建目录失败：${parent.absolutePath}")
                }

                // Copies in 8 KiB chunks so the file never has to fit in memory; an existing file
                // at filePath is overwritten.
                body.byteStream().use { inputStream ->
                    FileOutputStream(file).use { outputStream ->
                        val buffer = ByteArray(8 * 1024)
                        var bytesRead: Int
                        // read returns -1 at end of stream; only bytesRead bytes of each chunk are
                        // written, since the last chunk is usually shorter than the buffer.
                        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                            outputStream.write(buffer, 0, bytesRead)
                        }
                        outputStream.flush()
                    }
                }
                return file.absolutePath
            }
        } catch (e: IOException) {
            Log.e("Http", "下载文件失败：" + e.message)
            throw e
        }
    }

    /**
     * Callbacks read this field at the moment they fire, so a change also affects streams already
     * running.
     */
    fun setScope(scope: Scriptable?) {
        this.scope = scope
    }

    /**
     * Takes effect for the next client created, not for calls already in flight.
     */
    fun setConnectTimeout(seconds: Long) {
        connectTimeoutSeconds = seconds
    }

    fun setReadTimeout(seconds: Long) {
        readTimeoutSeconds = seconds
    }

    fun setWriteTimeout(seconds: Long) {
        writeTimeoutSeconds = seconds
    }

    fun setTimeout(connectTimeoutSeconds: Long, readTimeoutSeconds: Long, writeTimeoutSeconds: Long) {
        this.connectTimeoutSeconds = connectTimeoutSeconds
        this.readTimeoutSeconds = readTimeoutSeconds
        this.writeTimeoutSeconds = writeTimeoutSeconds
    }

    /**
     * Example: setTimeout(5) gives every new client 5 s to connect, 5 s per read and 5 s per
     * write.
     */
    fun setTimeout(timeoutSeconds: Long) {
        connectTimeoutSeconds = timeoutSeconds
        readTimeoutSeconds = timeoutSeconds
        writeTimeoutSeconds = timeoutSeconds
    }

    /**
     * Sends a multipart form asynchronously: each file becomes a part named after the file itself
     * and typed application/octet-stream, and each entry of fields becomes a plain form field.
     */
    fun postFile(url: String, files: List<File>, fields: Map<String, String>, callback: HttpCallback) {
        val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)

        for (file in files) {
            // Example: a file report.pdf yields form-data; name="report.pdf";
            // filename="report.pdf".
            val headers = Headers.headersOf(
                "Content-Disposition",
                "form-data; name=\"${file.name}\"; filename=\"${file.name}\""
            )
            val fileType = try {
                "application/octet-stream".toMediaType()
            } catch (e: IllegalArgumentException) {
                null
            }

            multipart.addPart(headers, file.asRequestBody(fileType))
        }

        // Add string fields
        for (key in fields.keys) {
            multipart.addFormDataPart(key, fields[key]!!)
        }

        val requestBody: MultipartBody = multipart.build()

        val request: Request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        // enqueue runs the call on OkHttp's dispatcher threads, so the callback methods are
        // invoked off the caller's thread and this method returns before the upload finishes.
        createHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                try {
                    callback.fail(e.message)
                } catch (exception: Exception) {
                    // Exceptions from the callback are rethrown wrapped in RuntimeException on the
                    // dispatcher thread.
                    throw RuntimeException(exception)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    // The failed response is closed here because only its status text is passed
                    // on.
                    response.close()
                    try {
                        callback.fail("Unexpected code $response")
                    } catch (exception: Exception) {
                        throw RuntimeException(exception)
                    }
                } else {
                    try {
                        // On success the open response is handed to the callback, which then owns
                        // reading and closing its body.
                        callback.success(response)
                    } catch (exception: Exception) {
                        throw RuntimeException(exception)
                    }
                }
            }

        })
    }

    companion object {
        /**
         * Media type shared by every JSON body built in this class.
         */
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
