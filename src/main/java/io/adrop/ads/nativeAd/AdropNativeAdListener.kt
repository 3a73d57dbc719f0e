/*
 * Receives a native ad's load success, load failure and click events.
 */
package io.adrop.ads.nativeAd

import io.adrop.ads.model.AdropErrorCode

interface AdropNativeAdListener {
    fun onAdReceived(ad: AdropNativeAd)
    fun onAdClick(ad: AdropNativeAd)
    fun onAdFailedToReceive(ad: AdropNativeAd, errorCode: AdropErrorCode)
}
