/*
 * Starts the view's impression timer while more than half of the view's area is on screen. It
 * stops the timer otherwise, and when the view detaches.
 */
package ads.nativeview

import android.graphics.Rect
import app.config2.ViewVisibilityListener
import io.adrop.ads.nativeAd.AdropNativeAd
import io.adrop.ads.nativeAd.AdropNativeAdView

internal class NativeImpressionListener(
    val adView: AdropNativeAdView,
    val nativeAd: AdropNativeAd,
) : ViewVisibilityListener {

    override fun onVisibilityChanged() {
        // Percentage of the view's area that is visible on screen, -1 if unknown
        val visibilityPercents = if (adView.isShown) {
            val visibleRect = Rect()
            adView.getGlobalVisibleRect(visibleRect)
            val visibleArea = visibleRect.width() * visibleRect.height()
            val totalArea = adView.height * adView.width
            // Example: a 100x200 view with a 100x120 visible part gives 12000*100/20000 = 60,
            // which starts the timer. A zero-sized view gives -1.
            if (totalArea != 0) visibleArea * 100 / totalArea else -1
        } else {
            -1
        }
        if (visibilityPercents > 50) {
            adView.startImpressionTimer(nativeAd)
        } else {
            adView.stopImpressionTimer()
        }
    }

    override fun onViewDetached() {
        adView.stopImpressionTimer()
    }
}
