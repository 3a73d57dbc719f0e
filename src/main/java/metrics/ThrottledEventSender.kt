/*
 * Sends a metrics event unless one with the same CRC32 of type plus param went out within the last
 * two seconds.
 */
package metrics

import io.adrop.ads.metrics.AdropMetrics
import java.util.zip.CRC32
import util.singleton.AdropSdk

internal class ThrottledEventSender(val type: String, val param: String) {

    suspend fun send() {
        val value = type + param
        val crc32 = CRC32()
        crc32.update(value.toByteArray())
        val key = crc32.value
        val now = System.currentTimeMillis()
        val lastSendTime = AdropMetrics.lastSentAt[key] ?: 0L
        // Skip identical events sent within the last 2 seconds
        if (now - lastSendTime <= 2000L) return
        // The time is stamped before sending, so even a failed send blocks repeats for two
        // seconds.
        AdropMetrics.lastSentAt[key] = now
        AdropSdk.getInstance().apiClient().recordEvent(type, param)
    }
}
