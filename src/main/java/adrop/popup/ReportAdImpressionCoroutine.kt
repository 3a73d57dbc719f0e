/*
 * Logs an impression for the labelled ad under the popup's unit, and keeps no result.
 */
package adrop.popup

import model.AdEvent
import util.singleton.AdropSdk

internal suspend fun reportAdImpression(
    sdk: AdropSdk,
    label: String,
    popupAd: AdropPopupAdImpl,
) {
    sdk.apiClient().logEvent(
        event = AdEvent.AD_IMPR,
        adId = label,
        unitId = popupAd.unitId,
    )
}
