/*
 * Bridges a rewarded ad's full-screen activity back to the app. launch starts
 * AdropRewardedAdActivity with this receiver as an extra, and the activity reports its actions
 * through onReceiveResult on the main looper. Those actions become impression or click reports, a
 * reward listener call, or AdEvents; postEvent forwards the events to the SDK executor, where
 * dispatchEvent maps them onto the app's AdropRewardedAdListener. The context and the parent ad
 * are weakly held, so events go nowhere once the ad is collected. adInfo must be set before launch
 * and before impression or click results arrive, or those results are dropped.
 */
package app.rewarded

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import app.ads.Ad
import app.config2.UrlOpener
import app.webclient.WebViewRegistry
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.rewardedAd.AdropRewardedAd
import io.adrop.ads.rewardedAd.AdropRewardedAdActivity
import io.adrop.ads.rewardedAd.AdropRewardedAdListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import model.AdEvent
import util.singleton.AdropSdk

internal class RewardedResultReceiver(
    private val contextRef: WeakReference<Context>,
    val unitId: String,
    private val parentRef: WeakReference<AdropRewardedAd>,
) : ResultReceiver(Handler(Looper.getMainLooper())) {

    var adInfo: Ad? = null
    var rewardListener: ((Int, Int) -> Unit)? = null
    var rewardEarned = false
    /**
     * While true, clicks still open the URL but are not reported.
     */
    var clickReported = false

    val ad: AdropRewardedAd? get() = parentRef.get()
    val adListener: AdropRewardedAdListener? get() = ad?.rewardedAdListener

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // Results with any other code are ignored.
        if (resultCode != 1003) return

        when (resultData?.getInt("adrop_rewarded_action")) {
            // impression
            3000 -> {
                adInfo?.id?.let { txId ->
                    AdropSdk.getInstance().launcher().launch { ImpressionCoroutine(AdropSdk.getInstance(), this@RewardedResultReceiver, txId).invoke() }
                    postEvent(AdEvent.AD_IMPR)
                }
            }
            // dismissed
            3002 -> postEvent(AdEvent.CLOSE)
            // clicked
            3001 -> {
                // A missing URL opens an empty string; nothing is opened once the context is
                // collected, though the click is still reported.
                val url = resultData!!.getString("adrop_rewarded_open_url")
                val info = adInfo
                val txId = info?.id
                if (info != null && txId != null) {
                    contextRef.get()?.let { UrlOpener.open(it, url ?: "") }
                    if (!clickReported) {
                        AdropSdk.getInstance().launcher().launch { ClickCoroutine(AdropSdk.getInstance(), this@RewardedResultReceiver, txId).invoke() }
                        postEvent(AdEvent.AD_CLICK)
                    }
                }
            }
            // presented
            3003 -> postEvent(AdEvent.OPEN)
            // failed to show
            3004 -> postEvent(AdEvent.OPEN_INVALID)
            // reward earned
            3005 -> {
                val earnType = resultData!!.getInt("adrop_rewarded_earn_type")
                val earnAmount = resultData.getInt("adrop_rewarded_earn_amount")
                // The reward goes to rewardListener directly, not through postEvent, so it runs on
                // the main looper thread.
                rewardListener?.invoke(earnType, earnAmount)
            }
        }
    }

    fun postEvent(event: AdEvent, code: AdropErrorCode? = null) {
        AdropSdk.getInstance().executor().execute {
            // Dispatch runs later on the SDK executor, so the ad may have been collected by then.
            dispatchEvent(event, this, code)
        }
    }

    fun launch(activity: Activity) {
        activity.startActivity(
            Intent(activity, AdropRewardedAdActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("rewarded_result_receiver", this@RewardedResultReceiver)
                putExtra("rewarded_web_data", adInfo?.creative)
                putExtra("rewarded_unit_id", unitId)
                putExtra("rewarded_tx_id", adInfo?.id)
            }
        )
    }

    companion object {
        fun dispatchEvent(event: AdEvent, receiver: RewardedResultReceiver, code: AdropErrorCode? = null) {
            val target = receiver.ad
            // Without a listener nothing is dispatched; when no code is given, INVALID defaults to
            // no fill and OPEN_INVALID to an internal error.
            val listener = receiver.adListener ?: return
            when (event) {
                AdEvent.VALID -> target?.let { listener.onAdReceived(it) }
                AdEvent.INVALID -> target?.let { listener.onAdFailedToReceive(it, code ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL) }
                AdEvent.AD_IMPR -> target?.let { listener.onAdImpression(it) }
                AdEvent.AD_CLICK -> target?.let { listener.onAdClicked(it) }
                AdEvent.OPEN -> target?.let { listener.onAdDidPresentFullScreen(it) }
                AdEvent.CLOSE -> target?.let { listener.onAdDidDismissFullScreen(it) }
                AdEvent.OPEN_INVALID -> target?.let { listener.onAdFailedToShowFullScreen(it, code ?: AdropErrorCode.ERROR_CODE_INTERNAL) }
                else -> {}
            }
        }

        /**
         * Once the context is gone, this returns false and asynchronously destroys the ad's
         * registered web view; a null ad passes an empty id.
         */
        fun releaseIfContextGone(receiver: RewardedResultReceiver, adInfo: Ad?): Boolean {
            if (receiver.contextRef.get() == null) {
                WebViewRegistry.destroyViewAsync(adInfo?.id ?: "")
                return false
            }
            return true
        }
    }
}
