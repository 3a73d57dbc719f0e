package io.adrop.ads.splash

import io.adrop.ads.model.AdropErrorCode

/**
 * Only onAdClose has no default body, so every implementation must handle close; the other
 * callbacks may be left out.
 */
interface AdropSplashAdListener {

    /**
     * Called when an ad is received.
     */
    fun onAdReceived(ad: AdropSplashAd) {
    }

    /**
     * Called when an ad is failed to be received.
     */
    fun onAdFailedToReceive(ad: AdropSplashAd, errorCode: AdropErrorCode) {
    }

    /**
     * Called when an ad is impressed.
     */
    fun onAdImpression(ad: AdropSplashAd) {
    }

    /**
     * Called when an ad is closed.
     */
    fun onAdClose(ad: AdropSplashAd, impressed: Boolean)
}
