/*
 * Timer task that reports a splash impression at most once per activity and skips finishing or
 * destroyed activities; setting the impressed flag before sending prevents repeats.
 */
package ads.splash

import io.adrop.ads.splash.AdropSplashAdActivity
import model.AdEvent
import java.util.TimerTask

internal class SplashImpressionTask(
    private val activity: AdropSplashAdActivity,
    private val txId: String,
) : TimerTask() {

    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        if (activity.impressed) return
        activity.impressed = true
        activity.adLoader?.sendImpression(txId)
        activity.postEvent(AdEvent.AD_IMPR)
    }
}
