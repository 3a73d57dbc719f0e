package ads.banner.internal

import app.ads.Ad
import app.ads.ApiData
import model.AdEvent
import util.singleton.AdropSdk

/**
 * Fetches the banner unit's ad: an error or an ad without creative fails the load (no error code
 * means no fill), otherwise the creative is rendered and the load reported valid.
 */
internal suspend fun validateCoroutine(sdk: AdropSdk, banner: BannerWebView) {
    val response = sdk.apiClient().fetchAdData(BannerWebView.parentBannerOf(banner)?.unitId)
    val ad = (response.response?.data as ApiData?)?.requestAd
    val errorCode = response.errorCode
    if (errorCode != null || ad?.creative == null) {
        banner.reportEvent(AdEvent.INVALID, errorCode)
        return
    }
    render(banner, ad)
    banner.reportEvent(AdEvent.VALID, null)
}

/**
 * Makes the ad the banner's creative and loads its markup into the display tag.
 */
internal fun render(banner: BannerWebView, ad: Ad) {
    banner.creative = ad
    banner.destinationURL = ad.destinationURL
    ad.creative?.let { banner.loadTemplate(it) }
}
