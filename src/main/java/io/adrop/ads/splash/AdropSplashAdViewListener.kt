package io.adrop.ads.splash

import io.adrop.ads.model.AdropErrorCode

/**
 * Only onAdClose is required; the other callbacks have empty defaults.
 */
interface AdropSplashAdViewListener {

    /**
     * Called when an ad is received.
     */
    fun onAdReceived(ad: AdropSplashAdView) {
    }

    /**
     * Called when an ad is failed to be received.
     */
    fun onAdFailedToReceive(ad: AdropSplashAdView, errorCode: AdropErrorCode) {
    }

    /**
     * Called when an ad is impressed.
     */
    fun onAdImpression(ad: AdropSplashAdView) {
    }

    /**
     * Called when an ad is closed.
     */
    fun onAdClose(ad: AdropSplashAdView, impressed: Boolean)
}
