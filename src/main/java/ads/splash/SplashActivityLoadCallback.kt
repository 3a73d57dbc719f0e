/*
 * Takes the result of a splash ad load and copies its ids onto the activity. Then, on the SDK
 * executor, it either rejects the ad or schedules the impression and close timers before loading
 * the image. showAd reads the activity's txId rather than the transaction, so that field must be
 * set first.
 */
package ads.splash

import io.adrop.ads.R
import io.adrop.ads.splash.AdropSplashAdActivity
import model.AdEvent
import java.util.Timer
import util.singleton.AdropSdk

internal class SplashActivityLoadCallback(
    private val activity: AdropSplashAdActivity,
) : (AdTransaction?) -> Unit {

    override fun invoke(v: AdTransaction?) {
        activity.txId = v?.txId ?: ""
        // The creative id is the part after the first underscore of the last colon-separated
        // segment; for example "a:b:c_d" gives "d", and a segment with no underscore gives an
        // empty id.
        activity.creativeId = v?.txId?.substringAfterLast(":")?.substringAfter("_", "") ?: ""
        val creative = v?.creative ?: ""
        val closeTime = v?.closeTime ?: 2000
        AdropSdk.getInstance().executor().execute {
            showAd(activity, creative, closeTime)
        }
    }

    companion object {
        /**
         * 캐시 검증:
         * 1. txId 존재
         * 2. 이미지 파일이 캐시에 존재
         */
        fun showAd(
            activity: AdropSplashAdActivity,
            creative: String,
            timeout: Int,
        ) {
            // The ad is invalid when there is no transaction id, or when a loader exists but the
            // creative's image file is not cached.
            if (activity.txId.isEmpty() || activity.adLoader?.let { it.getImageFile(creative)?.exists() != true } == true) {
                activity.postEvent(AdEvent.INVALID)
                activity.closeAndNavigate()
                return
            }

            if (activity.txId.isNotEmpty()) {
                activity.impressionTimer = Timer()
                activity.impressionTimer?.schedule(SplashImpressionTask(activity, activity.txId), 500)
            }

            activity.closeTimer?.schedule(
                SplashCloseTask(activity),
                try {
                    val intId = activity.resources.getIdentifier("adrop_splash_ad_max_timeout", "integer", activity.packageName)
                    // A positive closeTime wins; zero or less falls back to the app's
                    // adrop_splash_ad_max_timeout integer resource if one is defined, otherwise to
                    // the library default.
                    val maxTimeout = if (timeout > 0) timeout
                    else if (intId > 0) activity.resources.getInteger(intId)
                    else activity.resources.getInteger(R.integer.adrop_splash_ad_display_duration)

                    // The delay is clamped to 500..3000 ms: for example 5000 becomes 3000 and 200
                    // becomes 500, and any failure in this block uses 2000.
                    when {
                        maxTimeout < 500 -> 500L
                        maxTimeout > 3000 -> 3000L
                        else -> maxTimeout.toLong()
                    }
                } catch (e: Exception) {
                    2000L
                },
            )

            activity.loadImage(creative)
        }
    }
}
