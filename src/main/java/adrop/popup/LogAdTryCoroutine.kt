/*
 * Logs an ad-try event for the popup's unit, with a fixed label as the ad id.
 */
package adrop.popup

import model.AdEvent
import util.singleton.AdropSdk

internal suspend fun logAdTry(
    sdk: AdropSdk,
    popupAd: AdropPopupAdImpl,
) {
    sdk.apiClient().logEvent(
        event = AdEvent.AD_TRY,
        adId = "AD_TRY",
        unitId = popupAd.unitId,
    )
}
