/*
 * Loads the popup's ads unless its unit is hidden for today; in that case it clears the loading
 * flag and reports an invalid event without contacting the server.
 */
package adrop.popup

import app.ads.AdResponseData
import io.adrop.ads.model.AdropErrorCode
import model.AdEvent
import util.singleton.AdropSdk

internal suspend fun fetchPopupAds(
    sdk: AdropSdk,
    popupAd: AdropPopupAdImpl,
) {
    with(sdk) {
        if (!configStore().canShowPopupToday(popupAd.unitId)) {
            popupAd.run {
                isLoading = false
                notifyEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_AD_HIDE_FOR_TODAY)
            }
            return
        }

        // Both the ads and the error code are handed on; ads stay null when the response or its
        // data is missing.
        apiClient().fetchAdById(popupAd.unitId).run {
            val ads = (response?.data as AdResponseData?)?.requestAds
            popupAd.onAdsLoaded(ads, errorCode)
        }
    }
}
