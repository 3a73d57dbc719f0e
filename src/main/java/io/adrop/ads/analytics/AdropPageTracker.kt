/*
 * Deprecated page-tracking entry points whose methods take keys, unit ids and page names but have
 * empty bodies, so calls have no effect.
 */
package io.adrop.ads.analytics

@Deprecated(message = "Warning: This class should not be used for accurate data")
object AdropPageTracker {

    @Deprecated(message = "Warning: This class should not be used for accurate data")
    fun track(key: String, page: String) {

    }

    @Deprecated(message = "Warning: This class should not be used for accurate data")
    fun attach(key: String, unitId: String, page: String) {

    }

}
