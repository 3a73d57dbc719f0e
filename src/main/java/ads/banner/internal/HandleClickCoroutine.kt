package ads.banner.internal

import app.ads.Ad
import model.AdEvent
import util.singleton.AdropSdk

/**
 * Logs a click on the creative, at most once per creative however often it is tapped.
 */
internal suspend fun handleClickCoroutine(banner: BannerWebView, creative: Ad, sdk: AdropSdk) {
    if (banner.clickSent[creative.id] == true) return
    banner.clickSent[creative.id] = true
    sdk.apiClient().logEvent(AdEvent.AD_CLICK, creative.id, BannerWebView.parentBannerOf(banner)?.unitId)
}
