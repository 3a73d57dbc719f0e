/*
 * Finishes validation when the creative load reports back. It clears loadStarted and returns early
 * if releaseCachedAd gives false. It keeps the ad and reports VALID only for a NATIVE ad with an
 * id and no error; otherwise it clears the ad and reports INVALID.
 */
package ads.nativeview

import app.ads.Ad
import app.webclient.LinkRoutingClient
import io.adrop.ads.model.AdropErrorCode
import model.AdEvent
import model.AdFormat

internal class ValidationCallback(
    private val controller: NativeAdView,
    private val response: Ad,
) : (AdropErrorCode?) -> Unit {

    override fun invoke(errorCode: AdropErrorCode?) {
        controller.loadStarted = false
        if (!NativeAdView.releaseCachedAd(controller, response)) return
        // A null format counts as AdFormat.NULL, so it fails the NATIVE check.
        val valid = response.id.isNotEmpty() && (response.format ?: AdFormat.NULL) == AdFormat.NATIVE
        if (valid && errorCode == null) {
            controller.ad = response
            controller.webViewClient = LinkRoutingClient().also {
                it.listener = UrlLoadListener(controller)
            }
            controller.reportEvent(AdEvent.VALID, null)
        } else {
            controller.ad = null
            controller.reportEvent(AdEvent.INVALID, errorCode)
        }
    }
}
