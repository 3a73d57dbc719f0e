/*
 * Stores custom user properties and sends named events for the SDK, doing nothing whenever the
 * AdropSdk context can't be obtained. setProperty validates key and value, then hands each
 * accepted value to a CustomPropertySetter launched on propertyScope, while properties reads the
 * stored JSON back from shared preferences. logEvent serializes its params and runs a
 * ThrottledEventSender on eventScope. requestInvoke stamps CUSTOM_PROPERTY_REQUEST_AT and restarts
 * the single pending CustomPropertyReset job, which flushPendingProperty restarts again later if a
 * stamp exists.
 */
package io.adrop.ads.metrics

import android.content.Context
import androidx.core.content.edit
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger
import metrics.CustomPropertyReset
import metrics.CustomPropertySetter
import metrics.ThrottledEventSender
import org.json.JSONObject
import app.prefs.PrefsStore
import app.threading.DelayedBlockRunner
import app.threading.LoggedDispatcher
import app.threading.SafeBlockRunner
import app.threading.SingleThreadScope
import app.threading.SuspendBlockRunner
import util.singleton.AdropSdk

object AdropMetrics {
    /**
     * Keys longer than 64 characters and String values longer than 256 are logged and rejected
     * before anything is saved.
     */
    private const val KEY_MAX_LENGTH = 64
    private const val VALUE_MAX_LENGTH = 256

    private const val MAX_SAFE_INTEGER: Long = 9007199254740991

    /**
     * ThrottledEventSender's last send time of each event, keyed by the CRC32 of its name and
     * params.
     */
    internal val lastSentAt = ConcurrentHashMap<Long, Long>()

    /**
     * Supplies the dispatcher and exception handler for each logEvent coroutine.
     */
    private val eventScope = LoggedDispatcher(javaClass)

    internal val logger = Logger(javaClass)

    /**
     * Reads the CUSTOM_PROPERTY string afresh on every access, so edits to the returned object are
     * not persisted; with no SDK context it yields an empty object.
     */
    @JvmStatic
    val properties: JSONObject
        get() {
            val sharedPref = try {
                AdropSdk.getInstance().context.getSharedPreferences("io.adrop.ads", Context.MODE_PRIVATE)
            } catch (e: Exception) {
                return JSONObject()
            }

            return JSONObject(sharedPref.getString("CUSTOM_PROPERTY", "{}") ?: "{}")
        }

    @JvmStatic
    fun setProperty(key: String, value: Any?) {
        if (key.length > KEY_MAX_LENGTH) {
            logger.log("key length(${key.length}) exceeds max length($KEY_MAX_LENGTH), key: $key")
            return
        }

        when (value) {
            is String -> {
                if (value.length > VALUE_MAX_LENGTH) {
                    logger.log("value length(${value.length}) exceeds max length($VALUE_MAX_LENGTH), value: $value")
                    return
                }
                saveProperty(key, value)
            }

            is Int, is Double, is Long -> {
                // Checking after conversion to Double means 9007199254740992 (2^53) is rejected
                // while 9007199254740991 passes.
                val numericValue = (value as Number).toDouble()
                if (numericValue > MAX_SAFE_INTEGER) {
                    logger.log("value($value) exceeds max safe integer($MAX_SAFE_INTEGER)")
                    return
                }
                saveProperty(key, value)
            }

            is Boolean -> {
                saveProperty(key, value)
            }

            null -> {
                saveProperty(key, value)
            }

            else -> return
        }
    }

    @JvmStatic
    fun logEvent(name: String, params: AdropEventParam? = null) {
        try {
            AdropSdk.getInstance().context
        } catch (e: Exception) {
            return
        }

        val safeParams = params?.toString() ?: "{}"
        val sender = ThrottledEventSender(type = name, param = safeParams)

        CoroutineScope(eventScope.dispatcher).launch(eventScope.exceptionHandler) {
            SafeBlockRunner(sender::send, eventScope).run()
        }
    }

    // records the request time and reschedules the pending property flush
    internal fun requestInvoke() {
        val prefsStore = try {
            PrefsStore(AdropSdk.getInstance().context)
        } catch (e: Exception) {
            null
        }

        if (prefsStore != null) {
            val requestAt = System.currentTimeMillis()
            // commit = true writes synchronously, so the stamp is on disk before the reset job is
            // scheduled and before flushPendingProperty can read it.
            prefsStore.prefs.edit(commit = true) {
                putLong("CUSTOM_PROPERTY_REQUEST_AT", requestAt)
            }
        }
        scheduleFlush()
    }

    /**
     * Setter jobs are launched without being kept, so unlike the reset job they are never
     * cancelled by a later call.
     */
    private fun saveProperty(key: String, value: Any?) {
        val prefsStore = try {
            PrefsStore(AdropSdk.getInstance().context)
        } catch (e: Exception) {
            return
        }

        val setter = CustomPropertySetter(key, value, prefsStore)
        propertyScope.scope.launch {
            SuspendBlockRunner(setter::set).run()
        }
    }

    /**
     * Holds the scope and the current reset job shared by saveProperty and scheduleFlush.
     */
    private val propertyScope = SingleThreadScope()

    private fun scheduleFlush() {
        val prefsStore = try {
            PrefsStore(AdropSdk.getInstance().context)
        } catch (e: Exception) {
            return
        }

        val reset = CustomPropertyReset(prefsStore)

        // Cancelling before reassigning keeps at most one reset job from here alive: two quick
        // calls leave only the second one running.
        propertyScope.job?.cancel()

        propertyScope.job = propertyScope.scope.launch {
            DelayedBlockRunner(reset::reset).run()
        }
    }

    /**
     * A stored stamp of 0, the default when none was ever written, means no property request is
     * pending, so nothing is scheduled.
     */
    internal fun flushPendingProperty() {
        val prefsStore = try {
            PrefsStore(AdropSdk.getInstance().context)
        } catch (e: Exception) {
            return
        }

        val customPropertyRequestAt = prefsStore.prefs
            .getLong("CUSTOM_PROPERTY_REQUEST_AT", 0)

        if (customPropertyRequestAt == 0L) return
        scheduleFlush()
    }
}
