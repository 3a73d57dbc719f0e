package ads.splash

import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.splash.AdropSplashAd
import model.AdEvent

/**
 * Adapts activity events into postEvent calls on the owning splash ad.
 */
internal class SplashResultListener(private val splashAd: AdropSplashAd) : (AdEvent, AdropErrorCode?, Boolean?) -> Unit {
    override fun invoke(code: AdEvent, error: AdropErrorCode?, flag: Boolean?) {
        splashAd.postEvent(code, error, flag)
    }
}
