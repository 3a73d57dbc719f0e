/*
 * Runs when a popup ad's web view finishes loading. It clears the loading flag, destroys the view
 * on failure, and reports the outcome.
 */
package adrop.popup

import app.ads.RequestAd
import io.adrop.ads.model.AdropErrorCode
import kotlin.collections.first
import model.AdEvent
import app.webclient.WebViewRegistry

internal class LoadAdCallback(
    private val popupAd: AdropPopupAdImpl,
    private val adId: String,
    private val ads: List<RequestAd?>,
) : (AdropErrorCode?) -> Unit {
    override fun invoke(code: AdropErrorCode?) {
        popupAd.isLoading = false
        // Success needs both a live context and a null code; a cleared context reference or any
        // error code counts as cancelled.
        val cancelled: Boolean = popupAd.contextRef.get() == null || code != null

        if (cancelled) WebViewRegistry.destroyViewAsync(adId)

        // Only the callback for the first ad's id notifies the popup.
        if (ads.first()?.id == adId) {
            val adEvent = if (cancelled) AdEvent.INVALID else AdEvent.VALID
            popupAd.notifyEvent(adEvent, code)
        }
    }
}
