/*
 * Logs an AD_CLICK event for the given ad and the view's unit, and stores what logEvent returns in
 * clickTracked.
 */
package ads.nativeview

import model.AdEvent
import util.singleton.AdropSdk

internal class ClickTrackingJob(
    private val sdk: AdropSdk,
    private val target: NativeAdView,
    private val adId: String,
) {

    suspend fun track() {
        target.clickTracked = sdk.apiClient().logEvent(
            event = AdEvent.AD_CLICK,
            adId = adId,
            unitId = target.unitId,
        )
    }
}
