package ads.banner.internal

import model.AdEvent
import util.singleton.AdropSdk

/**
 * Logs an impression of the creative; trackImpression keeps it to one per creative.
 */
internal suspend fun sendImpressionCoroutine(sdk: AdropSdk, creativeKey: String, banner: BannerWebView) {
    sdk.apiClient().logEvent(AdEvent.AD_IMPR, creativeKey, BannerWebView.parentBannerOf(banner)?.unitId)
}
