/*
 * Turns visibility callbacks for one zing banner view into start and stop calls on its banner's
 * impression timer; detaching the view also stops the timer.
 */
package app.zing

import android.graphics.Rect
import app.config2.ViewVisibilityListener
import io.adrop.ads.zing.AdropZingBanner

// 노출 비율이 50%를 넘으면 노출 타이머를 시작하고, 아니면 멈춘다.

internal class BannerViewabilityListener(
    private val view: ZingBannerWebView,
    private val banner: AdropZingBanner,
) : ViewVisibilityListener {

    override fun onVisibilityChanged() {
        val targetView = view
        val visibilityPct = if (targetView.isShown) {
            val rect = android.graphics.Rect()
            targetView.getGlobalVisibleRect(rect)
            val visibleArea = rect.width() * rect.height()
            val totalArea   = targetView.width * targetView.height
            // Uses an integer area ratio. A 200x100 view with 200x60 visible gives 12000*100/20000
            // = 60. A hidden or zero-size view yields -1.
            if (totalArea != 0) (visibleArea * 100) / totalArea else -1
        } else {
            -1
        }

        // Exactly 50% counts as not viewable, and -1 always stops the timer.
        if (visibilityPct > 50) {
            banner.startImpressionTimer()
        } else {
            banner.stopImpressionTimer()
        }
    }

    override fun onViewDetached() {
        banner.stopImpressionTimer()
    }
}
