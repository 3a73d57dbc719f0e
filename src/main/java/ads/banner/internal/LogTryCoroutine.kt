package ads.banner.internal

import model.AdEvent
import util.singleton.AdropSdk

/**
 * Logs the try of a banner load under the banner's unit id.
 */
internal suspend fun logTryCoroutine(sdk: AdropSdk, banner: BannerWebView) {
    // A try has no ad yet, so the parameter is the fixed text "AD_TRY".
    sdk.apiClient().logEvent(AdEvent.AD_TRY, "AD_TRY", BannerWebView.parentBannerOf(banner)?.unitId)
}
