/*
 * Logs an AD_IMPR event for the given ad id and the view's unit, and ignores the call's result.
 */
package ads.nativeview

import model.AdEvent
import util.singleton.AdropSdk

internal class ImpressionTrackingJob(
    private val sdk: AdropSdk,
    private val controller: NativeAdView,
    private val adId: String,
) {

    suspend fun track() {
        sdk.apiClient().logEvent(
            event = AdEvent.AD_IMPR,
            adId = adId,
            unitId = controller.unitId,
        )
    }
}
