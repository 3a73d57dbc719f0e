package io.adrop.ads.rewardedAd

import io.adrop.ads.model.AdropErrorCode

/**
 * Receiving and failing to receive must be handled; the other callbacks may be left out.
 */
interface AdropRewardedAdListener {
    fun onAdReceived(ad: AdropRewardedAd)
    fun onAdFailedToReceive(ad: AdropRewardedAd, errorCode: AdropErrorCode)
    /**
     * Empty bodies make these optional: an implementation that overrides only the first two is
     * complete.
     */
    fun onAdImpression(ad: AdropRewardedAd) {}
    fun onAdClicked(ad: AdropRewardedAd) {}
    fun onAdDidPresentFullScreen(ad: AdropRewardedAd) {}
    fun onAdDidDismissFullScreen(ad: AdropRewardedAd) {}
    fun onAdFailedToShowFullScreen(ad: AdropRewardedAd, errorCode: AdropErrorCode) {}
}
