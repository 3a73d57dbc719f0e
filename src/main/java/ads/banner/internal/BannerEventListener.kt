package ads.banner.internal

import android.graphics.Rect
import app.config2.ViewVisibilityListener
import io.adrop.ads.banner.AdropBanner

/**
 * The banner's visibility listener: the impression timer runs only while more than half of the
 * banner is shown, and stops when it is hidden or detached.
 */
internal class BannerEventListener(private val banner: AdropBanner) : ViewVisibilityListener {

    override fun onVisibilityChanged() {
        // A hidden or zero-sized banner gives -1 and stops the timer.
        val visibilityPercents = if (banner.isShown) {
            val rect = Rect()
            banner.getGlobalVisibleRect(rect)
            val totalArea = banner.width * banner.height
            if (totalArea != 0) rect.width() * rect.height() * 100 / totalArea else -1
        } else {
            -1
        }
        if (visibilityPercents > 50) {
            banner.startImpressionTimer()
        } else {
            banner.stopImpressionTimer()
        }
    }

    override fun onViewDetached() {
        banner.stopImpressionTimer()
    }
}
