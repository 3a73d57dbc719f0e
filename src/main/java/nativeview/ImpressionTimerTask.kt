package nativeview

import ads.nativeview.ImpressionTrackingJob
import io.adrop.ads.nativeAd.AdropNativeAd
import io.adrop.ads.nativeAd.AdropNativeAdView
import kotlinx.coroutines.launch
import util.singleton.AdropSdk
import java.util.TimerTask

/**
 * Runs once the view has been over half visible for the timer's delay: logs the ad's impression,
 * at most once per loaded ad, then stops the timer.
 */
internal class ImpressionTimerTask(
    private val adView: AdropNativeAdView,
    private val nativeAd: AdropNativeAd,
) : TimerTask() {

    override fun run() {
        val loader = nativeAd.adLoader
        val adId = loader.ad?.id
        if (adId != null && !loader.impressionTracked) {
            // Set before the job is launched, so a run that fires again before tracking ends does
            // not log twice.
            loader.impressionTracked = true
            val sdk = AdropSdk.getInstance()
            sdk.launcher().launch { ImpressionTrackingJob(sdk, loader, adId).track() }
        }
        // Reached whether or not anything was logged on this run.
        adView.stopImpressionTimer()
    }
}
