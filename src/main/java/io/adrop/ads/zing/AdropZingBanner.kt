/*
 * A banner view that hosts a ZingBannerWebView and registers it with the SDK's banner registry for
 * viewability callbacks at construction. load clears the previous ad, then stops with an INVALID
 * event when the device is outside the target country or the SDK is not initialized; otherwise it
 * launches a try-event job and an ad fetch on the SDK launcher and refreshes remote config. The
 * inherited impression timer is shared state: start schedules one task, stop cancels it and clears
 * it.
 */
package io.adrop.ads.zing

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.zing.BannerViewabilityListener
import app.zing.fetchAdJob
import app.zing.ImpressionTimerTask
import app.zing.sendTryEventJob
import app.zing.ZingBannerWebView
import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.ZingFormat
import model.AdEvent
import java.util.Timer
import kotlinx.coroutines.launch
import util.singleton.AdropSdk

class AdropZingBanner
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : AdropBanner(context, attrs) {
        // Null when building the web view threw; load then reports an internal error.
        internal var zingView: ZingBannerWebView? = null

        // Only the format constructor changes it within this class; defaults to FEED.
        var format: ZingFormat = ZingFormat.FEED
            private set

        var isInAppBrowser: Boolean = false

        // The zing ad is in the zing view, not in the banner's own web view; its creative id is
        // derived as the banner's is.
        override val creativeId: String
            get() = zingView?.ad?.id.orEmpty().substringAfterLast(":").substringAfter("_", "")

        constructor(
            context: Context,
            format: ZingFormat,
        ) : this(context) {
            // Runs after the primary constructor and init block, so the view is already built
            // before the format is assigned.
            this.format = format
        }

        init {
            try {
                // If construction throws, zingView stays null; a failure in bindView or addView
                // leaves zingView set but the view possibly unregistered or unattached.
                val view = ZingBannerWebView(context, attrs, this)
                zingView = view
                bindView(view)
                addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            } catch (_: Exception) {
            }
        }

        private fun bindView(view: ZingBannerWebView) {
            AdropSdk.getInstance()
                .bannerRegistry()
                .register(view, BannerViewabilityListener(view, this))
        }

        // Starts the one-shot impression timer unless one is already pending.
        internal override fun startImpressionTimer() {
            // The null check makes repeated starts no-ops until stopImpressionTimer clears the
            // field.
            if (impressionTimer == null) {
                val timer = Timer()
                impressionTimer = timer
                // Fires once, 500 ms later, on the Timer's own thread.
                timer.schedule(ImpressionTimerTask(this), 500L)
            }
        }

        internal override fun stopImpressionTimer() {
            impressionTimer?.cancel()
            // Nulling it lets the next start create a fresh Timer, since a cancelled Timer cannot
            // be reused.
            impressionTimer = null
        }

        override fun load() {
            // A view that could not be built at construction fails the load instead of dropping it.
            val view = zingView ?: run {
                listener?.onAdFailedToReceive(this, AdropErrorCode.ERROR_CODE_INTERNAL)
                return
            }
            // Cleared before the checks, so even a failed load empties the ad; creativeId then
            // becomes "".
            view.ad = null

            val isTargetCountry = AdropSdk.getInstance().isTargetCountry

            if (!isTargetCountry) {
                view.dispatchEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
                return
            }

            // checkInitialized signals failure by throwing; any Exception becomes an INITIALIZE
            // error and stops the load.
            val initialized =
                try {
                    AdropSdk.getInstance().checkInitialized()
                    true
                } catch (_: Exception) {
                    view.dispatchEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
                    false
                }

            if (initialized) {
                // Both jobs are launched independently, so this code sets no order between them.
                AdropSdk.getInstance().launcher().launch { sendTryEventJob(AdropSdk.getInstance()) }
                AdropSdk.getInstance().launcher().launch { fetchAdJob(AdropSdk.getInstance(), view) }
                // Runs once the launches are queued, not after they finish.
                AdropSdk.getInstance().configStore().fetchRemoteConfig()
            }
        }
    }
