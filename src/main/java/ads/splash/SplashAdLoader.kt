package ads.splash

import io.adrop.ads.R
import io.adrop.ads.splash.AdropSplashAdActivity
import model.AdEvent
import java.util.Timer
import util.singleton.AdropSdk

internal class SplashAdLoader(
    private val activity: AdropSplashAdActivity,
) : (AdTransaction?) -> Unit {

    override fun invoke(v: AdTransaction?) {
        activity.creativeId = v?.txId ?: ""
        // Keeps the text after the last colon, then after the first underscore. If there is no
        // underscore the result is empty. For example, "a:b_c" gives "c".
        activity.txId = v?.txId?.substringAfterLast(":")?.substringAfter("_", "") ?: ""
        val creative = v?.creative ?: ""
        // When no transaction is present, the close time defaults to 2000 ms.
        val closeTime = v?.closeTime ?: 2000
        AdropSdk.getInstance().executor().execute {
            startCreativeTimeout(activity, creative, closeTime)
        }
    }

    companion object {
        /**
         * 캐시 검증:
         * 1. creativeId 존재
         * 2. 이미지 파일이 캐시에 존재
         */
        fun startCreativeTimeout(
            activity: AdropSplashAdActivity,
            creative: String,
            timeout: Int,
        ) {
            // The ad is invalid when there is no creative id, or when a loader exists but the
            // creative's image file is not cached.
            if (activity.creativeId.isEmpty() || activity.adLoader?.let { it.getImageFile(creative)?.exists() != true } == true) {
                activity.postEvent(AdEvent.INVALID)
                activity.closeAndNavigate()
                return
            }

            if (activity.creativeId.isNotEmpty()) {
                activity.closeTimer = Timer()
                // Impression fires 500 ms after display.
                activity.closeTimer?.schedule(SplashTimeoutTask(activity, activity.creativeId), 500)
            }

            activity.timeoutTimer?.schedule(
                SplashFallbackTask(activity),
                try {
                    val intId = activity.resources.getIdentifier("adrop_splash_ad_max_timeout", "integer", activity.packageName)
                    val maxTimeout = if (timeout > 0) timeout
                    else if (intId > 0) activity.resources.getInteger(intId)
                    else activity.resources.getInteger(R.integer.adrop_splash_ad_display_duration)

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
