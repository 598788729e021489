// Library roles of app.core.AppHelper, moved aside unchanged.
// Nothing in the app constructs these kinds; they need library internals that are not
// public (Alipay RPC, datatransport, ML Kit telemetry, kotlinx.serialization caches, zxing,
// constraint solver, emoji2, okhttp WebSocket, appcompat action mode, core fonts, NanoHTTPD).
// This file stays out of the build (<app.excluded> in pom.xml). The app role, kind 10 (the
// settings form builder), and the shared header stay in AppHelper.kt.
package app.core

import actionmode.ActionModeBase
import app.effect.BaseActivity
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.database.sqlite.SQLiteDatabase
import android.os.BaseBundle
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreference
import async.Promise
import async.RunnableTask
import bitmap.BitGrid
import bridge.JsCallback
import callbacks.ResultCallback
import collection.ArrayMapStore
import com.alipay.android.phone.mrpc.core.DefaultRpcClient
import com.alipay.android.phone.mrpc.core.RpcParams
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService
import com.alipay.tscenter.biz.rpc.report.general.DataReportService
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import common.DisposableHolder
import common.FatalErrors
import common.FileUtil
import common.Platform
import common.TextUtil
import connection.SocketStreams
import delegate.DelegateImpl
import delegate.FadeListener
import disposal.DisposeHandle
import emoji.EmojiInfo
import emoji.EmojiSpanImpl
import emoji.SpanBuilder
import emoji.SpanCallback
import eventstore.DbFunction
import eventstore.EventMetadata
import eventstore.EventStore
import eventstore.PersistedEvent
import eventstore.StoreConfig
import eventstore.StoredEvent
import executors.SerialExecutor
import fi.iki.elonen.NanoHTTPD
import fonts.FailureTask
import fonts.FontResult
import functions.Mapper
import geometry.GridPoint
import geometry.NotFoundError
import glue.MultiCallback
import handlers.SuccessHandler
import helpers.ServiceHelper
import holder.DataHolder
import holder.OrderedMap
import holder.SeekBarListener
import holder.SelectionListener
import http.HttpCall
import http.HttpCallback
import http.HttpRequest
import http.HttpResponse
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Formatter
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.logging.Level
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.SSLServerSocketFactory
import kotlin.reflect.KClass
import kotlin.reflect.KType
import layout.InsetsHandler
import layout.Padding
import listsummary.ListSummary
import mainthread.MainThread
import menu.MenuModel
import menu.MenuWrapper
import network.Client
import network.ClientImpl
import network.ErrorHandler
import operators.FallbackSingle
import org.json.JSONException
import org.json.JSONObject
import pdf417.BoundingBox
import pdf417.Codeword
import prefs.Preferences
import reactive.SingleCallback
import rectangle.RectangleFinder
import scheduling.PingAction
import seeksummary.SeekSummary
import serialization.ClassValueStore
import serialization.SerializerCache
import serialization.SerializerEntry
import serialization.SerializerEntryFactory
import serialization.SoftCacheSlot
import serialization.TypeKey
import serialization.TypedEntryFactory
import serialization.TypedSerializerEntry
import serializer.Serializer
import settings.ApiSettings
import shared.Callbacks
import solver.Row
import solver.Strings
import solver.Variable
import steps.Step
import summaries.TextSummary
import support.ChangeListener
import support.HttpInfo
import support.HttpUtil
import sync.GuardedBlock
import taskqueue.QueueTask
import telemetry.LoggingOptions
import telemetryclient.TelemetryClient
import toggles.ChildVisibilityListener
import top.ralravex.script.project.Project
import top.ralravex.script.project.json.RalravexScriptJsonGroupMethodSettingPageParam
import top.ralravex.script.project.json.form.Checkbox
import top.ralravex.script.project.json.form.CheckboxGroup
import top.ralravex.script.project.json.form.DatePicker
import top.ralravex.script.project.json.form.Digit
import top.ralravex.script.project.json.form.DigitRange
import top.ralravex.script.project.json.form.Divider
import top.ralravex.script.project.json.form.FileText
import top.ralravex.script.project.json.form.ImagePicker
import top.ralravex.script.project.json.form.NumberRange
import top.ralravex.script.project.json.form.Password
import top.ralravex.script.project.json.form.Radio
import top.ralravex.script.project.json.form.RangeText
import top.ralravex.script.project.json.form.Select
import top.ralravex.script.project.json.form.Switch
import top.ralravex.script.project.json.form.Text
import top.ralravex.script.project.json.form.TextArea
import top.ralravex.script.project.json.form.TimePicker
import top.ralravex.script.ui.form.RalravexScriptCheckboxPreference
import top.ralravex.script.ui.form.RalravexScriptDatePickerPreference
import top.ralravex.script.ui.form.RalravexScriptDividerPreference
import top.ralravex.script.ui.form.RalravexScriptFileTextPreference
import top.ralravex.script.ui.form.RalravexScriptImagePickerPreference
import top.ralravex.script.ui.form.RalravexScriptNoticePreference
import top.ralravex.script.ui.form.RalravexScriptPasswordPreference
import top.ralravex.script.ui.form.RalravexScriptRangeTextPreference
import top.ralravex.script.ui.form.RalravexScriptTextPreference
import top.ralravex.script.ui.form.RalravexScriptTimePickerPreference
import viewcompat.InsetsData
import viewcompat.InsetsListener
import viewcompat.InsetsRequester
import viewcompat.ViewHelper
import websocket.WebSocketExtensions
import websocket.WebSocketReader
import websocket.WebSocketSession
import websocket.WebSocketWriter

/**
 * Multi-purpose helper; [kind] selects which role an instance plays and how
 * [first] and [second] are interpreted.
 */
open class AppHelper : SerializerCache, SingleCallback, HttpCallback, InsetsListener, GuardedBlock, DbFunction,
    NanoHTTPD.ServerSocketFactory, ResultCallback, SpanCallback {

    /** Creates the RPC services used for log and data reporting. */
    constructor(context: Context, gatewayUrl: String) {
        kind = 0
        first = null
        second = null
        val params = RpcParams()
        params.setGwUrl(gatewayUrl)
        val client = DefaultRpcClient(context)
        // Both proxies share the same gateway parameters. uploadLogs reads the log service from
        // first.
        first = client.getRpcProxy(BugTrackMessageService::class.java, params) as BugTrackMessageService
        second = client.getRpcProxy(DataReportService::class.java, params) as DataReportService
    }
    constructor(context: Context, kind: Int) {
        this.kind = kind
        when (kind) {
            18 -> {
                second = null
                // With second null, getBackendFactory treats the backend map as not yet loaded.
                first = context
                return
            }
            else -> {
                second = AtomicLong(-1L)
                val options = LoggingOptions("mlkit:vision")
                first = TelemetryClient(context, TelemetryClient.API, options, ApiSettings.defaults)
                return
            }
        }
    }

    constructor(step: Step) {
        kind = 2
        second = DisposableHolder()
        first = step
        // Called only after first and second are set.
        Platform.ensureReady()
    }

    constructor(box: BoundingBox) {
        kind = 20
        first = BoundingBox(box)
        // One slot per image row from minY to maxY inclusive. minY 10 and maxY 19 give 10 slots.
        second = arrayOfNulls<Codeword>(box.maxY - box.minY + 1)
    }

    @Throws(NotFoundError::class)
    constructor(grid: BitGrid) {
        kind = 13
        first = grid
        second = RectangleFinder(grid)
    }

    constructor(row: Row) {
        kind = 1
        second = row
    }

    /**
     * Kind 8 caches in a ConcurrentHashMap keyed by Java class; any other kind uses a
     * ClassValueStore. get picks the store by kind 6 versus the rest, so the two must agree.
     */
    constructor(kind: Int, compute: (KClass<*>) -> Serializer?) {
        this.kind = kind
        when (kind) {
            8 -> {
                first = compute
                second = ConcurrentHashMap<Any, Any>()
                return
            }
            else -> {
                first = compute
                second = ClassValueStore()
                return
            }
        }
    }

    /**
     * Same split as the single-class constructor, with kind 9 selecting the map.
     */
    constructor(compute: (KClass<*>, List<KType>) -> Serializer?, kind: Int) {
        this.kind = kind
        when (kind) {
            9 -> {
                first = compute
                second = ConcurrentHashMap<Any, Any>()
                return
            }
            else -> {
                first = compute
                second = ClassValueStore()
                return
            }
        }
    }

    /** Gradient with explicit colors and positions. */
    constructor(colors: ArrayList<*>, positions: ArrayList<*>) {
        kind = 11
        val size = colors.size
        first = IntArray(size)
        second = FloatArray(size)
        // Both lists must hold at least as many entries as colors, holding Int and Float
        // respectively, or the copy throws.
        for (i in 0 until size) {
            (first as IntArray)[i] = colors[i] as Int
            (second as FloatArray)[i] = positions[i] as Float
        }
    }

    constructor(startColor: Int, endColor: Int) {
        kind = 11
        first = intArrayOf(startColor, endColor)
        // Two colours sit at positions 0 and 1; the three-colour form adds the centre at 0.5.
        second = floatArrayOf(0.0f, 1.0f)
    }

    constructor(startColor: Int, centerColor: Int, endColor: Int) {
        kind = 11
        first = intArrayOf(startColor, centerColor, endColor)
        second = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    /** Temporary file manager rooted at the system temp directory. */
    constructor() {
        kind = 23
        val file = File(System.getProperty("java.io.tmpdir"))
        first = file
        if (!file.exists()) {
            file.mkdirs()
        }
        // Tracks temp files so clear can close and delete them together.
        second = ArrayList<NanoHTTPD.TempFile>()
    }

    /** Counts black/white transitions along the line between two points. */
    fun countTransitions(from: GridPoint, to: GridPoint): Int {
        // Bresenham walk from one point to the other, counting changes between black and white
        // cells. The first cell only sets the starting colour and is never counted as a
        // transition.
        var fromX = from.x.toInt()
        var fromY = from.y.toInt()
        var toX = to.x.toInt()
        val grid = first as BitGrid
        val height = grid.height
        var stepX = 1
        // Only the end row is clamped to the grid height; toX is used as given.
        var toY = Math.min(height - 1, to.y.toInt())
        val dy = Math.abs(toY - fromY)
        val dx = Math.abs(toX - fromX)
        var transitions = 0
        val steep = dy > dx
        // For steep lines x and y are swapped, so the loop always walks the longer axis one cell
        // per step. Each grid.get swaps them back.
        if (steep) {
            var temp = fromY
            fromY = fromX
            fromX = temp
            temp = toY
            toY = toX
            toX = temp
        }
        val deltaX = Math.abs(toX - fromX)
        val deltaY = Math.abs(toY - fromY)
        // Error starts at -deltaX/2 so y advances halfway between rows. For (0,0) to (4,1), error
        // goes -2, -1, 0, 1; y steps up on the fourth cell.
        var error = -deltaX / 2
        val stepY = if (fromY < toY) 1 else -1
        if (fromX >= toX) {
            stepX = -1
        }
        var inBlack = grid.get(if (steep) fromY else fromX, if (steep) fromX else fromY)
        while (fromX != toX) {
            val isBlack = grid.get(if (steep) fromY else fromX, if (steep) fromX else fromY)
            if (isBlack != inBlack) {
                transitions++
                inBlack = isBlack
            }
            error += deltaY
            if (error > 0) {
                // Once y has reached its end row, a further y step would overshoot, so counting
                // stops there.
                if (fromY == toY) {
                    return transitions
                }
                fromY += stepY
                error -= deltaX
            }
            fromX += stepX
        }
        return transitions
    }

    override fun onSubscribe(handle: DisposeHandle) {
        when (kind) {
            14 -> {
                (first as SingleCallback).onSubscribe(handle)
                return
            }
            else -> {
                (first as SingleCallback).onSubscribe(handle)
                return
            }
        }
    }

    /** Loads the stored events of a context together with their metadata. */
    override fun apply(o: Any?): Any {
        // Runs inside the transaction opened by execute, so the event rows and their metadata are
        // read from one consistent state.
        val database = o as SQLiteDatabase
        val encoding = EventStore.defaultEncoding
        val store = first as EventStore
        val events = ArrayList<PersistedEvent>()
        val context = second as transport.BackendContext
        val contextId = EventStore.getContextId(database, context)
        if (contextId != null) {
            // At most batchSize events are loaded, passed as the query LIMIT. An unknown context
            // leaves the list empty.
            EventStore.tryWithCursor(database.query("events",
                    arrayOf("_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload",
                    "code", "inline"), "context_id = ?", arrayOf(contextId.toString()), null, null, null,
                    (store.config as StoreConfig).batchSize.toString()), Step(11, store, events, context))
        }
        val metadata = HashMap<Long, Set<EventMetadata>>()
        // Builds a comma-separated id list, for ids 4 and 7: "event_id IN (4,7)".
        val builder = StringBuilder("event_id IN (")
        for (i in 0 until events.size) {
            builder.append((events[i] as StoredEvent).id)
            if (i < events.size - 1) {
                builder.append(',')
            }
        }
        val selection = builder.append(')')
        EventStore.tryWithCursor(database.query("event_metadata", arrayOf("event_id", "name", "value"), selection.toString(), null,
                null, null, null), uploader.MetadataCollector(metadata, 3))
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
            val event = iterator.next() as StoredEvent
            // Events with no metadata rows stay as loaded. The others are rebuilt with their
            // metadata added and replaced in place, keeping list order.
            if (!metadata.containsKey(event.id)) {
                continue
            }
            val eventBuilder = event.event.toBuilder()
            val id = event.id
            for (item in metadata[id]!!) {
                eventBuilder.addMetadata(item.name, item.value)
            }
            val record = eventBuilder.build()
            iterator.set(StoredEvent(id, event.context, record))
        }
        return events
    }

    override fun onSuccess(o: Any?) {
        when (kind) {
            14 -> {
                val mapped: Any? = try {
                    val value = (second as Mapper).apply(o)
                    Objects.requireNonNull(value, "The mapper function returned a null value.")
                    value
                } catch (e: Throwable) {
                    // Fatal errors are rethrown. Any other failure, including a null from the
                    // mapper, goes to onError instead of onSuccess.
                    FatalErrors.rethrowIfFatal(e)
                    onError(e)
                    return
                }
                (first as SingleCallback).onSuccess(mapped)
                return
            }
            else -> {
                (first as SingleCallback).onSuccess(o)
                return
            }
        }
    }

    override fun execute(): Any {
        val store = (first as uploader.Uploader).eventStore as EventStore
        val loader = AppHelper(22, store, second as transport.BackendContext)
        val db = store.getDb()
        // endTransaction in finally commits only if setTransactionSuccessful was reached. An
        // exception from the loader rolls back and propagates.
        db.beginTransaction()
        val result = try {
            val value = loader.apply(db)
            db.setTransactionSuccessful()
            value
        } finally {
            db.endTransaction()
        }
        return result as Iterable<*>
    }

    override fun onError(e: Throwable) {
        when (kind) {
            14 -> {
                (first as SingleCallback).onError(e)
                return
            }
            else -> {
                val fallback = second as FallbackSingle
                val callback = first as SingleCallback
                val value = fallback.value
                // On error the fallback value is delivered as a success. A null fallback becomes
                // an NPE whose cause is the original error.
                if (value == null) {
                    val error: Throwable = NullPointerException("Value supplied was null")
                    error.initCause(e)
                    callback.onError(error)
                } else {
                    callback.onSuccess(value)
                }
                return
            }
        }
    }

    override fun getResult(): Any {
        return first as SpanBuilder
    }

    override fun onResult(o: Any?) {
        val url = o as String
        val client = (first as Client) as ClientImpl
        val request = DataHolder(0)
        request.second = "POST"
        request.third = url
        val call = client.newCall(request)
        call.on("success", SuccessHandler(second as Promise, 2))
        call.on("error", ErrorHandler(client, 2))
        call.send()
    }

    override fun onApplyInsets(view: View, insets: InsetsData): InsetsData {
        val padding = Padding()
        // A fresh copy of the initial padding is handed over on every pass, so the handler's
        // changes never build up across repeated inset dispatches.
        val initial = second as Padding
        padding.start = initial.start
        padding.top = initial.top
        padding.end = initial.end
        padding.bottom = initial.bottom
        return (first as InsetsHandler).applyInsets(view, insets, padding)
    }

    @Throws(IOException::class)
    override fun create(): ServerSocket {
        val socket = (first as SSLServerSocketFactory).createServerSocket() as SSLServerSocket
        // Without an explicit list, every protocol the socket supports is enabled.
        val protocols = second as Array<String>?
        if (protocols != null) {
            socket.enabledProtocols = protocols
        } else {
            socket.enabledProtocols = socket.supportedProtocols
        }
        // Server mode, with client certificates neither requested nor required.
        socket.useClientMode = false
        socket.wantClientAuth = false
        socket.needClientAuth = false
        return socket
    }

    override fun get(key: KClass<*>): Serializer? {
        when (kind) {
            6 -> {
                // The slot's soft reference can be cleared by the GC. The serializer is then
                // recomputed through the factory instead of being read from the cleared reference.
                val slot = (second as ClassValueStore).get(key.java) as SoftCacheSlot
                val cached = slot.reference.get()
                return ((cached ?: slot.getOrCompute(SerializerEntryFactory(this, key))) as SerializerEntry).serializer
            }
            else -> {
                val cache = second as ConcurrentHashMap<Any, Any>
                val javaClass = key.java
                // Two threads can both miss and both run the compute function. putIfAbsent keeps
                // the first stored entry, and every caller returns that one.
                var entry = cache[javaClass]
                if (entry == null) {
                    entry = SerializerEntry((first as (KClass<*>) -> Serializer?).invoke(key))
                    val previous = cache.putIfAbsent(javaClass, entry)
                    if (previous != null) {
                        entry = previous
                    }
                }
                return (entry as SerializerEntry).serializer
            }
        }
    }

    fun sendStatus(success: Boolean, code: JSONObject?, status: String?) {
        try {
            (first as JsCallback)
                    .invoke(JSONObject().put("success", success).put("random", second as String?).put("code", code).put("status", status))
        } catch (e: JSONException) {}
    }

    fun hasValue(): Boolean {
        // True whenever second is non-null. A non-Boolean value there makes the cast throw.
        return (second as Boolean?) != null
    }

    /** Deletes all tracked temporary files. */
    fun clear() {
        val files = second as ArrayList<NanoHTTPD.TempFile>
        for (tempFile in files) {
            try {
                val file = tempFile as NanoHTTPD.DefaultTempFile
                // The stream is closed before the delete so the file is not still held open. A
                // failure on one file is logged and the loop goes on.
                NanoHTTPD.safeClose(file.fstream)
                val target = file.file
                if (!target.delete()) {
                    throw Exception("could not delete temporary file: " + target.absolutePath)
                }
            } catch (e: Exception) {
                NanoHTTPD.LOG.log(Level.WARNING, "could not delete file ", e)
            }
        }
        // The list is emptied even for files that could not be deleted, so they are not retried.
        files.clear()
    }

    override fun handleEmoji(sequence: CharSequence, start: Int, end: Int, info: EmojiInfo): Boolean {
        if ((info.flags and 4) > 0) {
            return true
        }
        // The span builder is created lazily on the first emoji that gets a span, wrapping the
        // text as a Spannable.
        if (first == null) {
            first = SpanBuilder(if (sequence is Spannable) sequence else SpannableString(sequence))
        }
        val span = EmojiSpanImpl(info)
        (first as SpanBuilder).setSpan(span, start, end, 33)
        return true
    }

    override fun onFailure(call: HttpCall, e: IOException) {
        (first as WebSocketSession).fail(e)
    }

    /** Completes the WebSocket upgrade: validates the negotiated extensions, then starts writer and reader. */
    override fun onResponse(call: HttpCall, response: HttpResponse) {
        val exchange = response.exchange
        val streams: SocketStreams
        try {
            (first as WebSocketSession).checkUpgradeSuccess(response, exchange)
            streams = exchange!!.newWebSocketStreams()
        } catch (e: IOException) {
            (first as WebSocketSession).fail(e, false)
            HttpUtil.closeQuietly(response)
            exchange?.complete(true, true, null)
            return
        }
        val headers = response.headers
        val size = headers.size()
        var perMessageDeflate = false
        var clientNoContextTakeover = false
        var serverNoContextTakeover = false
        var unexpectedValues = false
        var clientMaxWindowBits: Int? = null
        var serverMaxWindowBits: Int? = null
        for (i in 0 until size) {
            // Every Sec-WebSocket-Extensions header is parsed, not only the first. Any extension
            // token other than permessage-deflate, any repeated permessage-deflate, and any
            // parameter name not handled below sets unexpectedValues rather than aborting the
            // parse.
            if (headers.name(i).equals("Sec-WebSocket-Extensions", ignoreCase = true)) {
                val header = headers.value(i)
                var pos = 0
                while (pos < header.length) {
                    val extensionEnd = HttpUtil.delimiterOffset(header, ',', pos)
                    val extensionTokenEnd = HttpUtil.delimiterOffset(header, ';', pos, extensionEnd)
                    val extensionToken = HttpUtil.trimSubstring(pos, extensionTokenEnd, header)
                    pos = extensionTokenEnd + 1
                    if (extensionToken.equals("permessage-deflate", ignoreCase = true)) {
                        if (perMessageDeflate) {
                            unexpectedValues = true
                        }
                        // Parameters run from just past the token to the next ',' and are split on
                        // ';'. For "permessage-deflate; server_max_window_bits=10", deflate is on,
                        // serverMaxWindowBits is 10 and nothing is flagged.
                        while (pos < extensionEnd) {
                            val parameterEnd = HttpUtil.delimiterOffset(header, ';', pos, extensionEnd)
                            val equalsIndex = HttpUtil.delimiterOffset(header, '=', pos, parameterEnd)
                            val name = HttpUtil.trimSubstring(pos, equalsIndex, header)
                            val value: String?
                            if (equalsIndex < parameterEnd) {
                                // A quoted value loses its quotes, so server_max_window_bits="10"
                                // reads as 10.
                                value = HttpUtil.trimSubstring(equalsIndex + 1, parameterEnd, header).removeSurrounding("\"")
                            } else {
                                value = null
                            }
                            pos = parameterEnd + 1
                            if (name.equals("client_max_window_bits", ignoreCase = true)) {
                                if (clientMaxWindowBits != null) {
                                    unexpectedValues = true
                                }
                                if (value != null) {
                                    clientMaxWindowBits = value.toIntOrNull()
                                } else {
                                    clientMaxWindowBits = null
                                }
                                // A missing or non-numeric window size leaves the field null and
                                // skips this continue, so control reaches the unexpectedValues
                                // assignment below.
                                if (clientMaxWindowBits != null) {
                                    continue
                                }
                            } else {
                                // The no_context_takeover flags take no value. A value or a repeat
                                // marks the response as unexpected, but the flag is still
                                // recorded.
                                if (name.equals("client_no_context_takeover", ignoreCase = true)) {
                                    if (clientNoContextTakeover) {
                                        unexpectedValues = true
                                    }
                                    if (value != null) {
                                        unexpectedValues = true
                                    }
                                    clientNoContextTakeover = true
                                    continue
                                }
                                if (name.equals("server_max_window_bits", ignoreCase = true)) {
                                    if (serverMaxWindowBits != null) {
                                        unexpectedValues = true
                                    }
                                    if (value != null) {
                                        serverMaxWindowBits = value.toIntOrNull()
                                    } else {
                                        serverMaxWindowBits = null
                                    }
                                    if (serverMaxWindowBits != null) {
                                        continue
                                    }
                                } else if (name.equals("server_no_context_takeover", ignoreCase = true)) {
                                    if (serverNoContextTakeover) {
                                        unexpectedValues = true
                                    }
                                    if (value != null) {
                                        unexpectedValues = true
                                    }
                                    serverNoContextTakeover = true
                                    continue
                                }
                            }
                            unexpectedValues = true
                        }
                        perMessageDeflate = true
                        continue
                    }
                    unexpectedValues = true
                }
            }
        }
        val extensions = WebSocketExtensions(perMessageDeflate, clientMaxWindowBits, clientNoContextTakeover,
                serverMaxWindowBits, serverNoContextTakeover, unexpectedValues)
        (first as WebSocketSession).extensions = extensions
        // The upgrade is refused when any parameter was unexpected, when the server sent
        // client_max_window_bits at all, or when server_max_window_bits lies outside 8..15. The &&
        // binds before the ||, so the range test applies only to the server value. Anything
        // already queued is dropped before close code 1010 is requested.
        if (unexpectedValues || clientMaxWindowBits != null || serverMaxWindowBits != null && serverMaxWindowBits !in 8..15) {
            val rejected = first as WebSocketSession
            synchronized(rejected) {
                rejected.messageAndCloseQueue.clear()
                rejected.close(1010, "unexpected Sec-WebSocket-Extensions in response header")
            }
        }
        // Execution continues after a close request, so the writer, the ping task and the reader
        // are still set up for a rejected session.
        val name = HttpInfo.clientName + " WebSocket " + (second as HttpRequest).url.redact()
        val session = first as WebSocketSession
        val negotiated = session.extensions!!
        synchronized(session) {
            session.name = name
            session.streams = streams
            // The writer uses this side's own no-context-takeover flag: the client flag when
            // acting as client, the server flag otherwise. The reader below takes the opposite
            // one, the peer's.
            session.writer = WebSocketWriter(streams.client, streams.sink, session.random, negotiated.perMessageDeflate,
                    if (streams.client) negotiated.clientNoContextTakeover else negotiated.serverNoContextTakeover,
                    session.minimumDeflateSize)
            session.writerTask = QueueTask(session)
            val pingInterval = session.pingIntervalMillis
            // A zero interval disables pings. Otherwise the first ping is scheduled one full
            // interval after the upgrade.
            if (pingInterval != 0L) {
                val intervalNanos = TimeUnit.MILLISECONDS.toNanos(pingInterval)
                val queue = session.taskQueue
                val taskName = "$name ping"
                val block = PingAction(1, intervalNanos, session)
                queue.schedule(QueueTask(taskName, block), intervalNanos)
            }
            // Messages queued before the upgrade completed are flushed now that a writer exists.
            if (!session.messageAndCloseQueue.isEmpty()) {
                session.runWriter()
            }
        }
        session.reader = WebSocketReader(streams.client, streams.source, session, negotiated.perMessageDeflate,
                if (!streams.client) negotiated.clientNoContextTakeover else negotiated.serverNoContextTakeover)
        val readerSession = first as WebSocketSession
        try {
            val listener = readerSession.listener
            val multimap = response.headers.toMultimap()
            // The listener gets the response headers on the main thread before any frame is read.
            MainThread.post(RunnableTask(26, listener, multimap))
            // Frames are read on this thread until a close code arrives. Any exception fails the
            // session, and finishReader runs on every exit path.
            while (readerSession.receivedCloseCode == -1) {
                val reader = readerSession.reader!!
                reader.processNextFrame()
            }
        } catch (e: Exception) {
            readerSession.fail(e)
        } finally {
            readerSession.finishReader()
        }
    }

    /** Resolves and instantiates the transport backend factory registered for the given name. */
    fun getBackendFactory(name: String): CctBackendFactory? {
        // The name-to-class map is built once from the service's manifest metadata and kept in
        // second. After a failed lookup an empty map is cached, so it is not retried.
        if (second == null) {
            val context = first as Context
            var bundle: BaseBundle?
            try {
                val packageManager = context.packageManager
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                    bundle = null
                } else {
                    val serviceInfo: ServiceInfo? = packageManager.getServiceInfo(ComponentName(context,
                            TransportBackendDiscovery::class.java), 128)
                    if (serviceInfo != null) {
                        bundle = serviceInfo.metaData
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.")
                        bundle = null
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
                bundle = null
            }
            val map: Map<String, String>
            if (bundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.")
                map = Collections.emptyMap()
            } else {
                val backends = HashMap<String, String>()
                for (key in bundle.keySet()) {
                    val value = bundle.get(key)
                    // Only String values under keys starting "backend:" count. substring(8) strips
                    // that prefix. For key "backend:pkg.MyFactory" with value "cct, other", both
                    // "cct" and "other" map to "pkg.MyFactory".
                    if (value is String && key.startsWith("backend:")) {
                        val parts = value.split(",")
                        for (part in parts) {
                            val trimmed = part.trim { it <= ' ' }
                            // Blank names left by stray commas are skipped. A name listed under
                            // two keys keeps whichever key is iterated last.
                            if (!trimmed.isEmpty()) {
                                backends.put(trimmed, key.substring(8))
                            }
                        }
                    }
                }
                map = backends
            }
            second = map
        }
        val className = (second as Map<*, *>)[name] as String?
        if (className == null) {
            return null
        }
        // Any reflection failure is logged and yields null, like an unknown name. The class must
        // have a no-argument constructor.
        try {
            return Class.forName(className).asSubclass(CctBackendFactory::class.java)
                    .getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $className is not found.", e)
        } catch (e: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate " + className, e)
        } catch (e: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate " + className, e)
        }
        return null
    }

    fun get(key: KClass<*>, types: ArrayList<KType>): Result<Serializer?> {
        when (kind) {
            7 -> {
                val slot = (second as ClassValueStore).get(key.java) as SoftCacheSlot
                val cached = slot.reference.get()
                val entry = (cached ?: slot.getOrCompute(TypedEntryFactory())) as TypedSerializerEntry
                val keys = types.map { TypeKey(it) }
                val serializers = entry.serializers as ConcurrentHashMap<Any, Any>
                // Results are cached per class and per list of type arguments. A thrown exception
                // is stored as Result.failure, so a failing lookup is not retried and never throws
                // from here.
                val result = serializers.getOrPut(keys) {
                    try {
                        Result.success((first as (KClass<*>, List<KType>) -> Serializer?).invoke(key, types))
                    } catch (e: Throwable) {
                        Result.failure<Serializer?>(e)
                    }
                }
                return result as Result<Serializer?>
            }
            else -> {
                val cache = second as ConcurrentHashMap<Any, Any>
                val javaClass = key.java
                var entry = cache[javaClass]
                if (entry == null) {
                    // An empty per-class entry is published with putIfAbsent first. Type-argument
                    // results then accumulate inside whichever entry won the race.
                    entry = TypedSerializerEntry()
                    val previous = cache.putIfAbsent(javaClass, entry)
                    if (previous != null) {
                        entry = previous
                    }
                }
                val typed = entry as TypedSerializerEntry
                val keys = types.map { TypeKey(it) }
                val serializers = typed.serializers as ConcurrentHashMap<Any, Any>
                val result = serializers.getOrPut(keys) {
                    try {
                        Result.success((first as (KClass<*>, List<KType>) -> Serializer?).invoke(key, types))
                    } catch (e: Throwable) {
                        Result.failure<Serializer?>(e)
                    }
                }
                return result as Result<Serializer?>
            }
        }
    }

    /** Returns the codeword for the row, or the closest one within four rows. */
    fun codewordNearby(imageRow: Int): Codeword? {
        val codewords = second as Array<Codeword?>
        val codeword = codewords[codewordIndex(imageRow)]
        if (codeword != null) {
            return codeword
        }
        // Searches outward up to four rows, checking the row above before the row below at each
        // distance. Indices outside the array are skipped.
        for (i in 1 until 5) {
            val before = codewordIndex(imageRow) - i
            if (before >= 0) {
                val nearby = codewords[before]
                if (nearby != null) {
                    return nearby
                }
            }
            val after = codewordIndex(imageRow) + i
            if (after < codewords.size) {
                val nearby = codewords[after]
                if (nearby != null) {
                    return nearby
                }
            }
        }
        return null
    }

    fun codewordIndex(imageRow: Int): Int {
        // Converts an image row to a slot index. With minY 10, row 12 is slot 2. Rows outside the
        // box give indices that fail when used on the array.
        return imageRow - (first as BoundingBox).minY
    }

    fun isInside(point: GridPoint): Boolean {
        if (point.x >= 0.0f) {
            val x = point.x
            val grid = first as BitGrid
            val width = grid.width
            val inside = true
            // x must lie in [0, width-1] and y in (0, height-1]. A point on row 0 counts as
            // outside.
            if (x <= width - 1 && point.y > 0.0f && point.y <= grid.height - 1) {
                return inside
            }
        }
        return false
    }

    override fun toString(): String {
        when (kind) {
            1 -> {
                val variable = first as Variable?
                var text = "[ "
                if (variable != null) {
                    // Prints the nine strength values, then the variable itself.
                    for (i in 0 until 9) {
                        text = Strings.start(text).append((first as Variable).strengths[i]).append(" ").toString()
                    }
                }
                return Strings.join(text, "] ").append(first as Variable?).toString()
            }
            20 -> Formatter().use { formatter ->
                val codewords = second as Array<Codeword?>
                var row = 0
                for (codeword in codewords) {
                    if (codeword == null) {
                        // Empty rows print the row index with blank columns, so every slot takes
                        // one line.
                        formatter.format("%3d:    |   %n", row)
                        row++
                    } else {
                        formatter.format("%3d: %3d|%3d%n", row, codeword.rowNumber, codeword.value)
                        row++
                    }
                }
                return formatter.toString()
            }
            else -> return super.toString()
        }
    }

    fun onDestroyActionMode(mode: ActionModeBase) {
        val wrapper = first as DataHolder
        val wrapped = wrapper.wrap(mode)
        (wrapper.first as ActionMode.Callback).onDestroyActionMode(wrapped)
        val delegate = second as DelegateImpl
        if (delegate.actionModePopup != null) {
            // A pending popup show is cancelled. A running fade is cancelled before the fade-out
            // starts, so two animations never drive the view.
            delegate.window.decorView.removeCallbacks(delegate.showPopupRunnable)
        }
        if (delegate.actionModeView != null) {
            val animation = delegate.fadeAnimation
            if (animation != null) {
                animation.cancel()
            }
            val fade = ViewHelper.animate(delegate.actionModeView)
            fade.alpha(0.0f)
            delegate.fadeAnimation = fade
            fade.setListener(FadeListener(this, 2))
        }
        delegate.actionMode = null
        val group: ViewGroup = delegate.subDecor
        val animators = ViewHelper.animators
        InsetsRequester.requestApplyInsets(group)
        delegate.refreshState()
    }

    fun onPrepareActionMode(mode: ActionModeBase, model: MenuModel): Boolean {
        val group: ViewGroup = (second as DelegateImpl).subDecor
        val animators = ViewHelper.animators
        InsetsRequester.requestApplyInsets(group)
        val wrapper = first as DataHolder
        val wrapped = wrapper.wrap(mode)
        val menus = wrapper.fourth as ArrayMapStore<MenuModel, Menu>
        // One menu wrapper is cached per MenuModel, so repeated prepares reuse it.
        var menu = menus.get(model) as Menu?
        if (menu == null) {
            menu = MenuWrapper(wrapper.second as Context, model)
            menus.put(model, menu)
        }
        return (wrapper.first as ActionMode.Callback).onPrepareActionMode(wrapped, menu)
    }

    fun deliverResult(result: FontResult) {
        val status = result.status
        val executor = second as SerialExecutor
        val callback = first as MultiCallback
        if (status == 0) {
            // Status 0 delivers the typeface, any other status the failure code. Both go through
            // the serial executor, so results arrive in order.
            executor.execute(RunnableTask(callback, result.typeface, 10, false))
        } else {
            executor.execute(FailureTask(callback, status, 0))
        }
    }


    companion object {
        @JvmField
        var instance: AppHelper? = null

        @JvmField
        var dataReportResult: DataReportResult? = null

        /** Returns the point one step from [from] toward [to] when the segment is split into divisions + 1 parts. */
        @JvmStatic
        fun stepToward(from: GridPoint, to: GridPoint, divisions: Int): GridPoint {
            // Divides the segment into divisions + 1 equal parts. From (0,0) to (10,20) with 4
            // divisions, it returns (2,4).
            val dx = to.x - from.x
            val steps = (divisions + 1).toFloat()
            val dy = (to.y - from.y) / steps
            val x = from.x + dx / steps
            val y = from.y + dy
            return GridPoint(x, y)
        }

        /**
         * Uploads the newest finished log file and deletes the older ones;
         * the uploaded file is kept when the upload fails.
         */
        @JvmStatic
        fun uploadLogs(helper: AppHelper) {
            synchronized(helper) {
                val directory = helper.first as File?
                if (directory != null && (directory.exists() && (helper.first as File).isDirectory && (helper.first as File).list().size != 0)) {
                    val list = ArrayList<String>()
                    val names = (helper.first as File).list()
                    for (fileName in names) {
                        list.add(fileName)
                    }
                    Collections.sort(list)
                    // File names sort lexicographically. With yyyyMMdd names that order is
                    // chronological, so the last entry is the newest log.
                    var name = list[list.size - 1]
                    var size = list.size
                    val time = Calendar.getInstance().time
                    // Today's log is still being written, so upload the one before it.
                    if (name == SimpleDateFormat("yyyyMMdd").format(time) + ".log") {
                        if (list.size < 2) {
                            return
                        }
                        name = list[list.size - 2]
                        // size is the number of files deleted from the start of the sorted list,
                        // and today's file is never among them. With three files ending in
                        // today's, size becomes 2: both older files go on success, only the oldest
                        // on failure.
                        size--
                    }
                    val content = FileUtil.read((helper.first as File).absolutePath, name)
                    val json = JSONObject()
                    var body: String
                    try {
                        json.put("type", "id")
                        json.put("error", content)
                        body = json.toString()
                    } catch (e: Exception) {
                        // If the JSON cannot be built, the body is blank and the upload is
                        // skipped, which counts as a failure.
                        body = ""
                    }
                    val client = ServiceHelper.rpcClient
                    val uploaded: Boolean
                    if (!TextUtil.isBlank(body)) {
                        val service = client.first as BugTrackMessageService?
                        if (service != null) {
                            var response: String?
                            try {
                                // Any throw from the RPC call counts as a failed upload rather
                                // than propagating.
                                response = service.logCollect(TextUtil.encode(body))
                            } catch (e: Throwable) {
                                response = null
                            }
                            if (!TextUtil.isBlank(response)) {
                                uploaded = JSONObject(response).get("success") as Boolean
                            } else {
                                uploaded = false
                            }
                        } else {
                            uploaded = false
                        }
                    } else {
                        uploaded = false
                    }
                    if (!uploaded) {
                        size--
                    }
                    for (i in 0 until size) {
                        val fileName = list[i]
                        File(helper.first as File, fileName).delete()
                    }
                }
            }
        }

        /** Moves the point one unit further away from the given reference coordinates. */
        @JvmStatic
        fun moveAway(point: GridPoint, fromX: Float, fromY: Float): GridPoint {
            val x = point.x
            val y = point.y
            // Each axis moves one unit away from the reference. A coordinate equal to the
            // reference moves +1, so (5,5) from (5,5) becomes (6,6).
            val newX = if (x < fromX) x - 1.0f else x + 1.0f
            val newY = if (y < fromY) y - 1.0f else y + 1.0f
            return GridPoint(newX, newY)
        }
    }
}
