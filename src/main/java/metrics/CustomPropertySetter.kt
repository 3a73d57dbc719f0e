/*
 * Sets a custom property in the shared AdropMetrics.properties and does nothing if the value is
 * unchanged. It persists the properties' string form and then asks AdropMetrics to send them.
 */
package metrics

import app.prefs.PrefsStore
import io.adrop.ads.metrics.AdropMetrics

internal class CustomPropertySetter(
    private val key: String,
    private val value: Any?,
    private val prefs: PrefsStore,
) {

    suspend fun set() {
        val props = AdropMetrics.properties
        if (props.opt(key) == value) return
        props.put(key, value)
        val length = props.length()
        // Above 256 keys, the change is neither saved to prefs nor sent.
        if (length > 256) {
            AdropMetrics.logger.log("properties length($length) exceeds max count(256)")
            return
        }
        prefs.putString("CUSTOM_PROPERTY", props.toString())
        AdropMetrics.requestInvoke()
    }
}
