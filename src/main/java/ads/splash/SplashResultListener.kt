package ads.splash

import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.splash.AdropSplashAd
import model.AdEvent

/**
 * Adapts activity events into postEvent calls on the owning splash ad, which first takes the
 * creative id that the activity's load set.
 */
internal class SplashResultListener(private val splashAd: AdropSplashAd) : (AdEvent, AdropErrorCode?, Boolean?) -> Unit {
    override fun invoke(event: AdEvent, error: AdropErrorCode?, impressed: Boolean?) {
        splashAd.activity?.let { splashAd.creativeId = it.creativeId }
        splashAd.postEvent(event, error, impressed)
    }
}
