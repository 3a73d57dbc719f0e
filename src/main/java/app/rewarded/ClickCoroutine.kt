package app.rewarded

import model.AdEvent
import util.singleton.AdropSdk

/**
 * Logs one rewarded-ad click for a transaction and keeps whether the server took it.
 */
internal class ClickCoroutine(
    private val sdk: AdropSdk,
    private val receiver: RewardedResultReceiver,
    private val txId: String,
) {

    suspend fun invoke() {
        // The result of the call becomes the receiver's clickReported flag, so once the server
        // took a click, later taps are not logged again.
        receiver.clickReported = sdk.apiClient().logEvent(AdEvent.AD_CLICK, txId, receiver.unitId)
    }
}
