/*
 * Holds up to two objects and an int whose meaning depends on the constructor that built the
 * instance; tag records which constructor that was. Each method casts the fields to the types one
 * constructor stores, so it works only on a matching instance. isVersionOld and verify need tag 0,
 * put tag 1, toUtf8Bytes tag 2, execute tag 4, and toString formats only tag 3. Calling a method
 * on the wrong form fails at its first cast.
 */
package app.task

import android.content.pm.PackageInfo
import android.text.TextUtils
import common.Feature
import logging.LogEncodingConfig
import logging.LogEvent
import logging.LogPayload
import logging.ProtoEncoder
import okhttp3.Protocol
import payment.BizContext
import records.LogRecord
import scheduling.JobInfoScheduler
import scheduling.Uploader
import stats.StatisticLogger
import synchronization.CriticalSection
import transport.TransportContext
import util.LogEventBuilder
import util.SignatureUtils
import java.io.UnsupportedEncodingException
import java.util.Arrays

/**
 * Small value holder shared by several callers; [tag] tells which constructor made it.
 */
class TaggedValue : CriticalSection {

    /**
     * Tag values are 0 for the package check, 1 for the key-value array, 2 for the log record, 3
     * for the HTTP status line and 4 for the upload reschedule; toString is the only method that
     * reads it.
     */
    @JvmField
    val tag: Int

    @JvmField
    var payload: Any? = null

    /**
     * Depending on tag, this is the required version code, the number of stored pairs, the attempt
     * number or the status code.
     */
    @JvmField
    var count: Int = 0

    @JvmField
    var extra: Any? = null

    constructor() {
        tag = 1
        // The array form starts with eight slots, which is room for four key-value pairs because
        // each pair takes two slots.
        payload = arrayOfNulls<Any>(8)
        count = 0
    }

    constructor(uploader: Uploader, context: TransportContext, attempt: Int) {
        tag = 4
        payload = uploader
        extra = context
        count = attempt
    }

    constructor(packageInfo: PackageInfo, versionCode: Int, expectedKey: String) {
        tag = 0
        payload = packageInfo
        count = versionCode
        extra = expectedKey
    }

    constructor(record: LogRecord, value: Int) {
        tag = 2
        extra = LogEventBuilder()
        payload = record
        LogEncodingConfig.initialize()
        count = value
    }

    constructor(protocol: Protocol, code: Int, message: String) {
        tag = 3
        payload = protocol
        count = code
        extra = message
    }

    fun isVersionOld(): Boolean {
        // True when the installed version code is below the required one; for example, installed
        // 100 against required 120 returns true, and equal versions return false.
        return (payload as PackageInfo).versionCode < count
    }

    /** Returns true when a signature's public key does not match the expected one. */
    fun verify(context: BizContext): Boolean {
        val signatures = (payload as PackageInfo).signatures
        // A null or empty signature array returns false, and signatures whose digest is null are
        // skipped; only the first mismatch is logged before the method returns.
        if (signatures != null && signatures.size != 0) {
            for (signature in signatures) {
                val publicKeyDigest = SignatureUtils.publicKeyDigest(context, signature.toByteArray())
                if (publicKeyDigest != null) {
                    val expected = extra as String
                    if (!TextUtils.equals(publicKeyDigest, expected)) {
                        StatisticLogger.event(
                            context, "biz", "PublicKeyUnmatch",
                            "Got $publicKeyDigest, expected $expected"
                        )
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun execute(): Any? {
        val workScheduler = (payload as Uploader).workScheduler
        // Schedules the next attempt, so an instance built with attempt 2 schedules attempt 3.
        val attemptNumber = count + 1
        (workScheduler as JobInfoScheduler).schedule(extra as TransportContext, attemptNumber, false)
        return null
    }

    /** Stores a key and value pair, growing the backing array when needed. */
    fun put(key: String, feature: Feature) {
        val newCount = count + 1
        val array = payload as Array<Any?>
        val length = array.size
        // Each pair takes two slots, so holding newCount pairs needs 2 × newCount slots; a
        // negative product means the int overflowed.
        var neededSize = newCount + newCount
        if (neededSize > length) {
            if (neededSize < 0) {
                throw AssertionError("cannot store more than MAX_VALUE elements")
            }
            // Capacity first grows by half plus one, so eight slots become 13 when a fifth pair
            // needs 10. If that is still too small, it becomes the smallest power of two not below
            // neededSize; for neededSize 10, highestOneBit(9) × 2 = 16.
            var newCapacity = length + (length shr 1) + 1
            if (newCapacity < neededSize) {
                neededSize--
                val highestOneBit = Integer.highestOneBit(neededSize)
                newCapacity = highestOneBit + highestOneBit
            }
            // A capacity that overflowed to a negative value is clamped to Int.MAX_VALUE, and
            // slots beyond the old length start as null.
            payload = Arrays.copyOf(array, if (newCapacity < 0) Int.MAX_VALUE else newCapacity)
        }
        val entries = payload as Array<Any?>
        val size = count
        // Pair i occupies slot 2i for the key and slot 2i + 1 for the value.
        val index = size + size
        entries[index] = key
        entries[index + 1] = feature
        count = size + 1
    }

    fun toUtf8Bytes(): ByteArray {
        (extra as LogEventBuilder).enabled = false
        val builder = extra as LogEventBuilder
        builder.allowed = false
        val event = LogEvent(builder)
        val record = payload as LogRecord
        record.event = event
        try {
            LogEncodingConfig.initialize()
            val config = LogEncodingConfig.INSTANCE
            val logPayload = LogPayload(record)
            val encoderBuilder = ProtoEncoder()
            config.configure(encoderBuilder)
            // The encoder receives copies of the configured encoder maps, so later changes to
            // encoderBuilder do not affect this encoding.
            return ProtoEncoder(
                HashMap(encoderBuilder.objectEncoders),
                HashMap(encoderBuilder.valueEncoders),
                encoderBuilder.fallbackEncoder
            ).encode(logPayload)
        } catch (e: UnsupportedEncodingException) {
            // An UnsupportedEncodingException is rethrown as an unchecked exception with the
            // original as its cause.
            throw UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", e)
        }
    }

    override fun toString(): String {
        return when (tag) {
            3 -> {
                val sb = StringBuilder()
                // Only HTTP_1_0 prints as HTTP/1.0, and every other protocol prints as HTTP/1.1;
                // for example, HTTP_1_1 with 404 and "Not Found" gives "HTTP/1.1 404 Not Found".
                if ((payload as Protocol) == Protocol.HTTP_1_0) {
                    sb.append("HTTP/1.0")
                } else {
                    sb.append("HTTP/1.1")
                }
                sb.append(' ').append(count).append(' ').append(extra as String).toString()
            }
            else -> super.toString()
        }
    }
}
