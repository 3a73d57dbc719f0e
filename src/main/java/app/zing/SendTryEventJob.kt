/*
 * Logs a try event under the zing unit, using the fixed id AD_TRY in place of an ad id.
 */
package app.zing

import model.AdEvent
import util.singleton.AdropSdk

/**
 * TRY 이벤트 전송
 */
internal suspend fun sendTryEventJob(adropSdk: AdropSdk) {
    adropSdk.apiClient().logEvent(
        event = AdEvent.AD_TRY,
        adId = "AD_TRY",
        unitId = "zing"
    )
}
