/*
 * Builds a flat JSON object of typed event parameters and wraps it in an immutable-looking
 * AdropEventParam whose toString yields the JSON text. AdropMetrics.logEvent sends that text as
 * the event's params.
 */
package io.adrop.ads.metrics

import android.util.Log
import io.adrop.ads.Adrop
import org.json.JSONObject

data class AdropEventParam(private val params: JSONObject) {
    companion object {
        /**
         * Equals 2^53 − 1, the largest integer a double holds exactly; only the upper bound is
         * checked.
         */
        private const val MAX_SAFE_INTEGER = 9007199254740991
    }

    override fun toString(): String = params.toString()

    class Builder {
        private val obj = JSONObject()

        fun putBoolean(key: String, value: Boolean): Builder {
            obj.put(key, value)
            return this
        }

        fun putInt(key: String, value: Int): Builder {
            obj.put(key, value)
            return this
        }

        fun putFloat(key: String, value: Float): Builder {
            obj.put(key, value)
            return this
        }

        fun putString(key: String, value: String): Builder {
            obj.put(key, value)
            return this
        }

        fun putLong(key: String, value: Long): Builder {
            // A rejected value leaves any earlier value under the same key untouched, e.g.
            // putLong("n", 9007199254740992) adds nothing.
            if (value > MAX_SAFE_INTEGER) {
                // values above the max safe integer are dropped; only logged outside production
                if (!Adrop.isProduction) {
                    Log.e(
                        "Adrop::" + Builder::class.java.simpleName,
                        "value($value) exceeds max safe integer($MAX_SAFE_INTEGER)"
                    )
                }
                return this
            }

            obj.put(key, value)
            return this
        }

        // The builder's own JSONObject is passed in, not a copy, so puts made after build also
        // change the built param.
        fun build(): AdropEventParam {
            return AdropEventParam(obj)
        }
    }
}
