/*
 * Fetches ad data for the controller's unit. If the response has an error code or the ad has no
 * creative, it reports INVALID and clears loadStarted. Otherwise it queues the creative load on
 * the SDK executor, and a ValidationCallback decides the final outcome.
 */
package ads.nativeview

import app.ads.Ad
import app.ads.ApiData
import app.webclient.WebViewRegistry
import model.AdEvent
import util.singleton.AdropSdk

internal class AdValidationJob(
    private val sdk: AdropSdk,
    private val controller: NativeAdView,
) {

    suspend fun validate() {
        val response = sdk.apiClient().fetchAdData(controller.unitId)
        val ad = (response.response?.data as ApiData?)?.requestAd
        val adId = ad?.id ?: ""
        val errorCode = response.errorCode
        if (errorCode!= null || ad?.creative == null) {
            controller.reportEvent(AdEvent.INVALID, errorCode)
            controller.loadStarted = false
            return
        }
        // loadValidated runs on the SDK executor rather than inside this coroutine.
        sdk.executor().execute {
            loadValidated(adId, controller, ad)
        }
    }

    companion object {

        fun loadValidated(adId: String, controller: NativeAdView, ad: Ad) {
            WebViewRegistry.loadAd(adId, controller, ad.creative, ValidationCallback(controller, ad))
        }
    }
}
