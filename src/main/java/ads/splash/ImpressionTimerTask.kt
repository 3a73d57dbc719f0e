/*
 * Records a splash impression when the timer fires: it stops the view timer, marks the view
 * impressed, logs the impression once per loader, then posts the event to the view.
 */
package ads.splash

import io.adrop.ads.splash.AdropSplashAdView
import model.AdEvent
import util.singleton.AdropSdk
import java.util.TimerTask
import kotlinx.coroutines.launch

internal class ImpressionTimerTask(
    private val view: AdropSplashAdView
) : TimerTask() {
  override fun run() {
    view.stopTimer()

    // A repeat firing returns here, so it posts nothing.
    if (view.impressed) {
      return
    }

    view.impressed = true

    val loader = view.adLoader
    if (loader != null) {
      val txId = view.txId
      if (!loader.impressionSent) {
        loader.impressionSent = true
        val sdk = AdropSdk.getInstance()
        sdk.launcher().launch {
          sdk.apiClient().logEvent(AdEvent.AD_IMPR, txId, loader.unitId)
        }
      }
    }

    view.postEvent(AdEvent.AD_IMPR, null)
  }
}
