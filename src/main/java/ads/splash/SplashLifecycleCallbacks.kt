package ads.splash

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.adrop.ads.splash.AdropSplashAd
import io.adrop.ads.splash.AdropSplashAdActivity

internal class SplashLifecycleCallbacks(
    private val splashAd: AdropSplashAd,
    private val shouldClose: ((AdropSplashAd) -> Boolean)?,
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Only splash ad activities are bound. The ad takes its unit id from the activity, and may
        // be closed at once if shouldClose says so. The creative id is still empty here: the
        // SplashResultListener takes it with each of the activity's events, once the load set it.
        if (activity is AdropSplashAdActivity) {
            splashAd.activity = activity
            splashAd.unitId = splashAd.activity?.unitId ?: ""
            splashAd.creativeId = splashAd.activity?.creativeId ?: ""
            splashAd.activity?.eventCallback = SplashResultListener(splashAd)
            if (shouldClose?.invoke(splashAd) == true) splashAd.close()
        }
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        // The reference is dropped on destroy so the ad never holds a dead activity.
        if (activity is AdropSplashAdActivity) {
            splashAd.activity = null
        }
    }
}
