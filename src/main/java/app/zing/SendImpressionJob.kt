/*
 * Logs an impression event for the given ad id under the zing unit, with no duplicate check of its
 * own.
 */
package app.zing

import model.AdEvent
import util.singleton.AdropSdk

/**
 * IMPR 이벤트 전송
 */
internal suspend fun sendImpressionJob(
    adropSdk: AdropSdk,
    adId: String,
) {
    adropSdk.apiClient().logEvent(
        event = AdEvent.AD_IMPR,
        adId = adId,
        unitId = "zing"
    )
}
