package io.adrop.ads.popupAd

import io.adrop.ads.model.AdropErrorCode

/**
 * Receives the popup ad's events. Received, failed to receive and clicked must be implemented;
 * the others may be left out.
 */
interface AdropPopupAdListener {
    fun onAdReceived(ad: AdropPopupAd)
    fun onAdFailedToReceive(ad: AdropPopupAd, errorCode: AdropErrorCode)
    fun onAdClicked(ad: AdropPopupAd)
    /**
     * These have empty default bodies, so an event a listener does not override is simply dropped.
     */
    fun onAdImpression(ad: AdropPopupAd) {}
    fun onAdDidPresentFullScreen(ad: AdropPopupAd) {}
    fun onAdDidDismissFullScreen(ad: AdropPopupAd) {}
    fun onAdFailedToShowFullScreen(ad: AdropPopupAd, errorCode: AdropErrorCode) {}
}
