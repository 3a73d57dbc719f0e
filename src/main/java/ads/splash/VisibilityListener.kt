/*
 * Runs the view's timer only while more than half of the view is visible; on detach it stops both
 * timers and releases a view that is no longer attached.
 */
package ads.splash

import android.graphics.Rect
import android.view.View
import app.config2.ViewVisibilityListener
import io.adrop.ads.splash.AdropSplashAdView

internal class VisibilityListener(
    private val view: AdropSplashAdView
) : ViewVisibilityListener {
  override fun onVisibilityChanged() {
    if (getViewAreaPercentage(view) > 50) {
      view.startTimer()
    } else {
      view.stopTimer()
    }
  }

  override fun onViewDetached() {
    view.stopTimer()
    view.stopCloseTimer()

    if (!view.isAttachedToWindow) {
      view.release()
    }
  }

  /**
   * Hidden or zero-size views give -1; a 100x50 visible rect of a 100x100 view gives 50, which is
   * not enough to start the timer.
   */
  private fun getViewAreaPercentage(view: View): Int {
    if (!view.isShown) {
      return -1
    }

    val rect = Rect()
    view.getGlobalVisibleRect(rect)
    val visibleArea = rect.width() * rect.height()
    val totalArea = view.width * view.height

    return if (totalArea == 0) {
      -1
    } else {
      visibleArea * 100 / totalArea
    }
  }
}
