package app.rewarded

import model.AdEvent
import util.singleton.AdropSdk

/**
 * Logs the impression of a rewarded transaction; unlike the click, the result is not kept.
 */
internal class ImpressionCoroutine(
    private val sdk: AdropSdk,
    private val receiver: RewardedResultReceiver,
    private val txId: String,
) {

    /**
     * Logs the impression of this transaction under the receiver's unit id.
     */
    suspend fun invoke() {
        sdk.apiClient().logEvent(AdEvent.AD_IMPR, txId, receiver.unitId)
    }
}
