/*
 * Runs when the impression timer elapses. It records at most one impression per ad id on the
 * banner's view, logs it in the background and dispatches AD_IMPR, then stops the timer.
 */
package app.zing

import io.adrop.ads.zing.AdropZingBanner
import model.AdEvent
import util.singleton.AdropSdk
import java.util.TimerTask
import kotlinx.coroutines.launch

internal class ImpressionTimerTask(
    private val banner: AdropZingBanner,
) : TimerTask() {

    override fun run() {
        val controller = banner.zingView
        val creative   = controller?.ad
        val adId       = creative?.id

        // The impressionSent flag is set before the network call, so a later run for the same id
        // sends nothing.
        if (controller != null && creative != null && adId != null
            && controller.impressionSent[adId] != true
        ) {
            controller.impressionSent[adId] = true
            val adropSdk = AdropSdk.getInstance()
            adropSdk.launcher().launch { sendImpressionJob(adropSdk, adId) }
            controller.dispatchEvent(AdEvent.AD_IMPR, null)
        }

        // Stops the timer in every case, so each run acts once.
        banner.stopImpressionTimer()
    }
}
