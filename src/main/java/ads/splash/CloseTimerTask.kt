package ads.splash

import io.adrop.ads.splash.AdropSplashAdView
import model.AdEvent
import java.util.TimerTask

/**
 * Fires when the splash ad view's close delay is over and reports the close to its listener.
 */
internal class CloseTimerTask(
    private val view: AdropSplashAdView
) : TimerTask() {
  override fun run() {
    view.stopCloseTimer()

    // A close already reported is not reported again.
    if (view.isClosed) {
      return
    }

    view.postEvent(AdEvent.CLOSE, null)
  }
}
