/*
 * Creates payment orders. createOrder posts a JSON parameter map with a bearer token to a path
 * under the app API, and parseCreateOrderResult turns the response into an OrderResult. That
 * parser decides success from a numeric code field when one is present and otherwise from a
 * success flag. It then hands the payload to parseOrder, which pulls out the params string and a
 * QR or URL payload. getStringField and parseJsonSafe are the null-tolerant helpers these paths
 * share.
 */
package app.auth

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import app.config.RemoteHosts
import app.payment.OrderResult
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

object OrderApi {

    @JvmField
    val JSON_MEDIA_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * A client separate from AccountApi's, set up with the same 20, 45 and 45 second timeouts.
     */
    @JvmField
    val HTTP_CLIENT: OkHttpClient

    init {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(20L, TimeUnit.SECONDS)
        builder.writeTimeout(45L, TimeUnit.SECONDS)
        builder.readTimeout(45L, TimeUnit.SECONDS)
        HTTP_CLIENT = builder.build()
    }

    @JvmStatic
    fun parseCreateOrderResult(json: JsonObject?, code: Int): OrderResult {
        // Null means the body was empty, malformed or not a JSON object, so the HTTP status goes
        // into the message instead.
        if (json == null) {
            return OrderResult(
                "创建订单失败（HTTP " + code + "）",
                null, null, false
            )
        }

        val msg = if (json.has("msg") && !json["msg"].isJsonNull) json["msg"].asString else ""
        val fallback = if (TextUtils.isEmpty(msg)) getStringField(json, "message") else msg

        // A present code field decides on its own. {"code":0,"success":false,"data":{...}} is
        // parsed as a success, and any non-zero code fails even when success is true.
        if (json.has("code") && !json["code"].isJsonNull) {
            if (json["code"].asInt != 0) {
                return OrderResult(
                    if (TextUtils.isEmpty(fallback)) "创建订单失败" else fallback,
                    null,
                    null,
                    false
                )
            }
            return parseOrder(json, fallback)
        }

        // The success flag matters only when there is no code field; a missing or null success
        // falls through to failure.
        if (json.has("success") && !json["success"].isJsonNull && json["success"].asBoolean) {
            return parseOrder(json, fallback)
        }

        return OrderResult(
            if (TextUtils.isEmpty(fallback)) "创建订单失败" else fallback,
            null,
            null,
            false
        )
    }

    @JvmStatic
    fun createOrder(
        path: String,
        params: HashMap<String?, Any?>,
        token: String
    ): OrderResult {

        val requestJson: String

        try {

            requestJson = Gson().toJson(params)

            val requestBody = requestJson.toRequestBody(JSON_MEDIA_TYPE)

            val builder = Request.Builder()
            // path is joined directly after the fixed app API prefix, so a path of /orders ends up
            // right after that prefix.
            builder.url(RemoteHosts.resolve("https://service.example/api/app" + path))
            builder.post(requestBody)
            builder.header("Authorization", "Bearer $token")
            val request: Request = builder.build()

            // The return inside use leaves createOrder at once, after use has closed the response.
            HTTP_CLIENT.newCall(request).execute().use { response: Response ->
                val responseBody = response.body
                val body = if (responseBody != null) String(responseBody.bytes(), StandardCharsets.UTF_8) else ""
                val json = parseJsonSafe(body)
                return parseCreateOrderResult(json, response.code)
            }

        } catch (e: IOException) {
            return OrderResult("网络异常：" + e.message, null, null, false)
        }
    }

    @JvmStatic
    fun parseOrder(json: JsonObject, message: String): OrderResult {
        val dataElement = json["data"]
        // A success with no data object is reported as a failure with the order-data message, and
        // the server message is dropped.
        if (dataElement == null || !dataElement.isJsonObject) {
            return OrderResult("订单数据异常", null, null, false)
        }
        val data = dataElement.asJsonObject
        if (data.has("order_no") && !data["order_no"].isJsonNull) {
            data["order_no"].asString
        }

        val params: String? =
            if (data.has("params") && !data["params"].isJsonNull) data["params"].asString else null

        var qrcode: String? =
            if (data.has("qr_code") && !data["qr_code"].isJsonNull && data["qr_code"].isJsonPrimitive) {
                data["qr_code"].asString
            } else null
        // url is the fallback only when qr_code is missing, null, not a primitive or empty. For
        // example, {"qr_code":"","url":"u"} yields u, and a url that is not a primitive leaves
        // qrcode null.
        if (TextUtils.isEmpty(qrcode) && data.has("url") && !data["url"].isJsonNull) {
            val urlElement = data["url"]
            qrcode = if (urlElement.isJsonPrimitive) urlElement.asString else null
        }

        // The success result carries params and qrcode, and either may be null.
        return OrderResult(
            if (TextUtils.isEmpty(message)) "成功" else message,
            params,
            qrcode,
            true
        )
    }

    @JvmStatic
    fun getStringField(json: JsonObject, key: String): String {
        // Objects, arrays, missing keys and nulls all give an empty string; numbers and booleans
        // come back as text, so 3 becomes "3".
        return if (json.has(key) && !json[key].isJsonNull && json[key].isJsonPrimitive) {
            json[key].asString
        } else ""
    }

    @JvmStatic
    fun parseJsonSafe(text: String): JsonObject? {
        // Same contract as AccountApi.parseJsonObject: empty, malformed or non-object text gives
        // null.
        if (text.isEmpty()) return null
        return try {
            val root = JsonParser.parseString(text)
            if (root.isJsonObject) root.asJsonObject else null
        } catch (e: Exception) {
            null
        }
    }
}
