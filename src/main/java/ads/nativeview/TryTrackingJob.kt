/*
 * Logs an AD_TRY event for the view's unit, passes the literal string AD_TRY as the ad id, and
 * ignores the result.
 */
package ads.nativeview

import model.AdEvent
import util.singleton.AdropSdk

internal class TryTrackingJob(
    private val sdk: AdropSdk,
    private val controller: NativeAdView,
) {

    suspend fun track() {
        sdk.apiClient().logEvent(
            event = AdEvent.AD_TRY,
            unitId = controller.unitId,
            adId = "AD_TRY",
        )
    }
}
