/*
 * Sends the current custom properties as a SET_PROPERTY event. When recordEvent returns true, it
 * zeroes the stored request timestamp.
 */
package metrics

import app.prefs.PrefsStore
import io.adrop.ads.metrics.AdropMetrics
import util.singleton.AdropSdk

internal class CustomPropertyReset(private val prefs: PrefsStore) {

    suspend fun reset() {
        val props = AdropMetrics.properties
        // This value is read before the send, so the later comparison sees any change made while
        // recordEvent ran; a missing key counts as 0.
        val requestAt = prefs.prefs.getLong("CUSTOM_PROPERTY_REQUEST_AT", 0)
        val shouldClear = AdropSdk.getInstance().apiClient().recordEvent(
            method = "SET_PROPERTY",
            params = props.toString(),
        )
        // Clear the pending request only if no newer request was stored meanwhile
        if (shouldClear && prefs.prefs.getLong("CUSTOM_PROPERTY_REQUEST_AT", 0) == requestAt) {
            val edit = prefs.prefs.edit()
            edit.putLong("CUSTOM_PROPERTY_REQUEST_AT", 0)
            edit.commit()
        }
    }
}
