/*
 * Holds one ad transaction as an immutable value: an id, a creative payload, start and end times
 * and a close time. Equality is field by field, and the string form is JSON. Every field defaults
 * to empty or zero, so a no-argument instance is valid.
 */
package ads.splash

import org.json.JSONObject

internal class AdTransaction(
    val txId: String = "",
    val creative: String = "",
    val startTime: Long = 0,
    val endTime: Long = 0,
    val closeTime: Int = 0,
) {
    /**
     * Identity short-circuits first; otherwise two instances are equal only when all five fields
     * match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AdTransaction) return false

        if (txId != other.txId) return false
        if (creative != other.creative) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (closeTime != other.closeTime) return false

        return true
    }

    /**
     * Folds the same five fields with the 31-multiplier scheme, so instances that equals accepts
     * also hash alike.
     */
    override fun hashCode(): Int {
        var result = txId.hashCode()
        result = 31 * result + creative.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + closeTime.hashCode()
        return result
    }

    /**
     * Produces a JSON object keyed by the property names, e.g.
     * {"txId":"a","creative":"","startTime":0,...}.
     */
    override fun toString(): String {
        val json = JSONObject()
        json.put("txId", txId)
        json.put("creative", creative)
        json.put("startTime", startTime)
        json.put("endTime", endTime)
        json.put("closeTime", closeTime)
        return json.toString()
    }
}
