/*
 * Callback contract for banner events. Only onAdImpression has a default empty body, so
 * implementers must supply the other three.
 */
package io.adrop.ads.banner

import io.adrop.ads.model.AdropErrorCode

interface AdropBannerListener{
    fun onAdReceived(banner:AdropBanner)
    fun onAdClicked(banner:AdropBanner)
    fun onAdImpression(banner:AdropBanner){}
    fun onAdFailedToReceive(banner:AdropBanner,errorCode: AdropErrorCode)
}
