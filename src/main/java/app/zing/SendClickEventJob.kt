/*
 * Sends a click event for a creative at most once per ad id on the given controller, marking
 * clickSent before the request.
 */
package app.zing

import app.ads.RequestZing
import model.AdEvent
import util.singleton.AdropSdk

/**
 * CLICK 이벤트 전송
 */
internal suspend fun sendClickEventJob(
    controller: ZingBannerWebView,
    creative: RequestZing,
    adropSdk: AdropSdk,
) {
    // Repeated clicks on the same creative return here with no request.
    if (controller.clickSent[creative.id] == true) return

    controller.clickSent[creative.id] = true
    adropSdk.apiClient().logEvent(
        event = AdEvent.AD_CLICK,
        adId = creative.id,
        unitId = "zing"
    )
}
