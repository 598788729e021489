/*
 * Offers two blocking OkHttp helpers, a GET with optional headers and a JSON POST; each builds a
 * new client per call and returns the live Response, which the caller must close.
 */
package top.ralravex.script.func

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

fun getWithHeaders(url: String, headers: HashMap<String, String>?): Response {
    val client = OkHttpClient()

    val builder = Request.Builder().url(url)
    // get() returns the same builder, so headers added below still reach the request.
    val request = builder.get()


    // 添加请求头
    headers?.forEach { (key, value) ->
        request.addHeader(key, value)
    }

    return client.newCall(request.build()).execute()
}

fun postJson(url: String, json: String): Response {
    val client = OkHttpClient()
    val body = json.toRequestBody(JSON_MEDIA_TYPE)
    val builder = Request.Builder()
    builder.url(url)
    builder.post(body)
   return client.newCall(builder.build()).execute()
}
