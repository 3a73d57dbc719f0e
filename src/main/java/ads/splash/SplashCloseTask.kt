package ads.splash

import io.adrop.ads.splash.AdropSplashAdActivity
import util.singleton.AdropSdk
import java.util.TimerTask

/**
 * Fires when the splash ad's display time is over: closes the activity and starts the next one,
 * on the main thread.
 */
internal class SplashCloseTask(
    private val activity: AdropSplashAdActivity,
) : TimerTask() {

    override fun run() {
        AdropSdk.getInstance().executor().execute {
            activity.closeAndNavigate()
        }
    }
}
