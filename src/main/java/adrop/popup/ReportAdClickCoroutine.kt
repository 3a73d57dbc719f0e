/*
 * Logs a click for the labelled ad and stores the logging call's result in clickResults under that
 * label.
 */
package adrop.popup

import model.AdEvent
import util.singleton.AdropSdk

internal suspend fun reportAdClick(
    sdk: AdropSdk,
    label: String,
    popupAd: AdropPopupAdImpl,
) {
    popupAd.clickResults[label] = sdk.apiClient().logEvent(
        event = AdEvent.AD_CLICK,
        adId = label,
        unitId = popupAd.unitId,
    )
}
