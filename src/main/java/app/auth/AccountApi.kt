/*
 * Wraps the account HTTP endpoints on one shared OkHttp client. login and sendRequest post a
 * caller-built parameter map as JSON through postJson. syncAccount sends a bearer GET with the
 * stored token and writes the returned profile back into the account store. Every response body
 * goes through parseJsonObject, so transport errors and bodies that are not JSON objects both come
 * back as an HttpResult that holds only an error string. Callers then read the success flag and a
 * message picked by getErrorMessage. fillDeviceInfo can add device fields to a parameter map
 * before it is sent.
 */
package app.auth

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import common.HttpResult
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import app.config.RemoteHosts
import app.coroutine.AccountUtils
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 账号相关接口：登录/同步等请求
 */
object AccountApi {

    @JvmField
    val JSON_MEDIA_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()

    @JvmField
    val GSON: Gson = Gson()

    /**
     * Shared by syncAccount and postJson. Calls on it use execute(), which blocks the calling
     * thread until a response arrives or a timeout fires.
     */
    @JvmField
    val HTTP_CLIENT: OkHttpClient

    /**
     * Connect timeout is 20 seconds; write and read timeouts are 45 seconds each.
     */
    init {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(20L, TimeUnit.SECONDS)
        builder.writeTimeout(45L, TimeUnit.SECONDS)
        builder.readTimeout(45L, TimeUnit.SECONDS)
        HTTP_CLIENT = builder.build()
    }

    @JvmStatic
    fun sendRequest(url: String, params: HashMap<String?, String?>): ApiResult {
        val result: HttpResult = postJson(url = url, requestJson = GSON.toJson(params))
        // A missing JSON object means a transport failure or an unusable body. The error text from
        // postJson is returned, with a generic failure message only when that text is null.
        val payload = result.json as JsonObject? ?: return ApiResult(result.error as String? ?: "请求失败", false)
        // Success needs the field to be present, non-null and true, so a body with no success
        // field fails even on HTTP 200. For example, {"msg":"ok"} gives ApiResult("ok", false).
        val success = payload.has("success") && !payload.get("success").isJsonNull && payload.get("success").asBoolean
        val message = getErrorMessage(json = payload)
        return ApiResult(message, success)
    }

    @JvmStatic
    fun login(url: String, params: HashMap<String?, String?>): LoginResult {

        // Unlike sendRequest, login goes on after success to check and unpack the data object into
        // an AccountInfo.
        val postJson = postJson(url, GSON.toJson(params))

        val payload = postJson.json as JsonObject?
        if (payload == null) {
            return LoginResult(false, postJson.error as String? ?: "请求失败", null)
        }

        val success = payload.has("success") && !payload.get("success").isJsonNull && payload.get("success").asBoolean
        val message = getErrorMessage(json = payload)
        if (!success) {
            return LoginResult(false, message, null)
        }

        val dataElement = payload.get("data")
        if (dataElement == null || !dataElement.isJsonObject) {
            // When the server reports success but data is missing or not an object, the server
            // message is kept if there is one; otherwise a fixed session-data error is returned.
            return LoginResult(false, if (TextUtils.isEmpty(message)) "登录态数据异常" else message, null)
        }

        val dataObject = dataElement.asJsonObject
        // Only the presence of the token and user keys is checked here, not their types.
        if (!dataObject.has("token") || !dataObject.has("user")) {
            return LoginResult(false, if (TextUtils.isEmpty(message)) "登录态数据异常" else message, null)
        }

        val jwt = dataObject["token"].asString
        val userObject = dataObject["user"].asJsonObject

        // Optional user fields default to an empty string or 0L, and email and name also accept
        // JSON null. For example, user {"id":5,"name":null} yields id 5, name "", email "" and
        // expiry 0.
        val accountInfo = AccountInfo(jwt,
            if (userObject.has("email") && !userObject["email"].isJsonNull) userObject["email"].asString else "",
            if (userObject.has("id")) userObject["id"].asLong else 0L,
            if (userObject.has("name") && !userObject["name"].isJsonNull) userObject["name"].asString else "",
            if (userObject.has("membership_expires_at")) userObject["membership_expires_at"].asLong else 0L,
        )

        // The server message is passed through even on success and may be empty.
        return LoginResult(true, message, accountInfo)
    }

    @JvmStatic
    fun getErrorMessage(json: JsonObject): String {
        // msg wins over message when both exist. message is used only if it is a primitive. Absent
        // or null fields give an empty string, which callers replace with their own defaults.
        return if (json.has("msg") && !json["msg"].isJsonNull) json["msg"].asString
        else if (json.has("message") && !json["message"].isJsonNull && json["message"].isJsonPrimitive
        ) json["message"].asString else ""
    }

    /**
     * 同步账号
     */
    @JvmStatic
    fun syncAccount(context: Context): ApiResult {

        // An empty or missing acc_jwt value returns before any network call is made.
        val jwt = AccountUtils.getAccountStore(context).getStringSafe("acc_jwt")
        if (TextUtils.isEmpty(jwt)) {
            return ApiResult("未登录", false)
        }

        // Works like postJson but as a GET with a bearer header. Any exception becomes an
        // HttpResult: IOException gets the network prefix and everything else gets the generic
        // one.
        val httpResult = try {
            val builder = Request.Builder()
            builder.url(RemoteHosts.resolve("https://service.example/api/app/auth/me"))
            val getBuilder = builder.get()
            getBuilder.header("Authorization", "Bearer $jwt")
            val requestBody: Request = getBuilder.build()

            // use closes the response once the body has been read, whether or not parsing
            // succeeds.
            HTTP_CLIENT.newCall(requestBody).execute().use { resp: Response ->

                val body = resp.body
                val text = if (body != null) String(body.bytes(), StandardCharsets.UTF_8) else ""
                val json = parseJsonObject(text)

                if (json != null) HttpResult(json, null)
                else HttpResult(null, "服务器响应无效（HTTP " + resp.code + "）")
            }
        } catch (e: Exception) {
            if (e is IOException) HttpResult(null, "网络异常：" + e.message)
            else HttpResult(null, "请求失败：" + e.message)
        }

        val json = httpResult.json as JsonObject? ?: return ApiResult(httpResult.error as String? ?: "同步失败", false)

        val success = json.has("success") && !json["success"].isJsonNull && json["success"].asBoolean
        val message = getErrorMessage(json = json)

        // On failure, an empty server message is replaced by the session-expired default.
        if (!success) {
            return ApiResult(if (TextUtils.isEmpty(message)) "登录已失效" else message, false)
        }

        val dataElement = json["data"]
        if (dataElement == null || !dataElement.isJsonObject) {
            return ApiResult("用户数据异常", false)
        }

        val dataObject: JsonObject = dataElement.asJsonObject

        val user_id = if (dataObject.has("id")) dataObject["id"].asLong else 0L
        val email =
            if (dataObject.has("email") && !dataObject["email"].isJsonNull) dataObject["email"].asString else ""
        val name =
            if (dataObject.has("name") && !dataObject["name"].isJsonNull) dataObject["name"].asString else ""
        val membershipExpiresAt =
            if (dataObject.has("membership_expires_at")) dataObject["membership_expires_at"].asLong else 0L

        // The profile is written only after every check passes, through the application context.
        // On each successful sync acc_membership is set to none whatever the response says, and
        // acc_jwt is left as it was. For example, data {"id":7} stores user id 7, an empty email
        // and name, and expiry 0.
        AccountUtils.getAccountStore(context.getApplicationContext()).apply {
            this.putLong("acc_user_id", user_id)
            this.putString("acc_email", email)
            this.putString("acc_name", name ?: "")
            this.putLong("acc_membership_expires_at", membershipExpiresAt)
            this.putString("acc_membership", "none")
        }

        return ApiResult(if (TextUtils.isEmpty(message)) "成功" else message, true)
    }

    @JvmStatic
    fun postJson(url: String, requestJson: String): HttpResult {
        // Any JSON object body counts as a result whatever the HTTP status. So a 401 with
        // {"success":false,"msg":"x"} still reaches the caller's success check, and only bodies
        // that are not objects report the status code, e.g. an HTML 502 page.
        return try {

            val requestBody: RequestBody =
                requestJson.toRequestBody(JSON_MEDIA_TYPE)

            val builder = Request.Builder()
            builder.url(RemoteHosts.resolve(url))
            builder.post(requestBody)
            val request: Request = builder.build()

            HTTP_CLIENT.newCall(request).execute().use { resp: Response ->
                val body = resp.body
                val text: String = if (body != null) String(body.bytes(), StandardCharsets.UTF_8) else ""
                val json: JsonObject? = parseJsonObject(text)
                if (json != null) HttpResult(json, null)
                else HttpResult(null, "服务器响应无效（HTTP " + resp.code + "）")
            }
        } catch (ioException: IOException) {
            HttpResult(null, "网络异常：" + ioException.message)
        } catch (e: Exception) {
            HttpResult(null, "请求失败：" + e.message)
        }
    }

    @JvmStatic
    fun parseJsonObject(text: String): JsonObject? {
        // Empty text, malformed JSON and roots that are not objects, such as "[1]" or a bare
        // string, all give null, so callers need only one null check.
        if (text.isEmpty()) return null
        return try {
            val root = JsonParser.parseString(text)
            return if (root.isJsonObject) root.asJsonObject else null
        } catch (e: Exception) {
            null
        }
    }

    // 将设备信息写入请求参数
    @JvmStatic
    fun fillDeviceInfo(context: Context, params: HashMap<String?, String?>) {
        // Each of the four keys is always written, with an empty string when a value can't be
        // read, so the map always carries the same fields.
        var deviceId = ""
        try {
            val androidId =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            deviceId = if (androidId != null) androidId else ""
        } catch (ignored: Exception) {
        }
        params.put("device_id", deviceId)

        val brand = Build.BRAND
        params.put("device_brand", if (brand != null) brand else "")

        var resolution = ""
        try {
            val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
            if (manager != null) {
                val metrics = DisplayMetrics()
                // getRealMetrics reports the full display size, system bars included. Locale.US
                // keeps the digits ASCII, giving for example 1080x2400.
                manager.defaultDisplay.getRealMetrics(metrics)
                resolution = String.format(
                    Locale.US,
                    "%dx%d",
                    metrics.widthPixels,
                    metrics.heightPixels
                )
            }
        } catch (ignored: Exception) {
        }
        params.put("screen_resolution", resolution)

        val release = Build.VERSION.RELEASE
        params.put("android_version", if (release != null) release else "")
    }
}
