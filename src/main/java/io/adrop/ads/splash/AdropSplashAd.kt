/*
 * Registers a SplashLifecycleCallbacks built from this ad and the optional skip predicate as soon
 * as the ad is constructed, so the ad is tied to the application's activity lifecycle from the
 * start. Events reach the listener in two steps: postEvent hands each one to the SDK executor, and
 * dispatchEvent maps it to a listener method. A CLOSE event sets isClosed before the listener
 * hears of it. close() acts only while an activity is attached.
 */
package io.adrop.ads.splash

import android.app.Application
import io.adrop.ads.model.AdropErrorCode
import model.AdEvent
import util.singleton.AdropSdk
import ads.splash.SplashLifecycleCallbacks

class AdropSplashAd(
    application: Application,
    shouldSkip: ((ad: AdropSplashAd) -> Boolean)? = null,
) {

    /**
     * Stays null until an activity is attached; while it is null, close() does nothing.
     */
    internal var activity: AdropSplashAdActivity? = null
    var unitId: String = ""
        internal set
    var creativeId: String = ""
        internal set
    var isClosed = false
        private set

    /**
     * The [AdropSplashAdListener] for this ad.
     */
    var splashAdListener: AdropSplashAdListener? = null

    fun close() {
        activity?.closeAndNavigate()
    }

    companion object {
        @JvmStatic
        internal fun dispatchEvent(
            event: AdEvent,
            ad: AdropSplashAd,
            errorCode: AdropErrorCode? = AdropErrorCode.ERROR_CODE_AD_NO_FILL,
            impressed: Boolean?,
        ) {
            // A null listener makes every event a no-op, but CLOSE still sets isClosed.
            val listener = ad.splashAdListener

            when (event) {
                AdEvent.VALID -> {
                    listener?.onAdReceived(ad)
                }

                AdEvent.INVALID -> {
                    // An explicit null error code is reported as NO_FILL, the same value as the
                    // default.
                    listener?.onAdFailedToReceive(ad, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                }

                AdEvent.CLOSE -> {
                    ad.isClosed = true
                    // A null impressed flag is reported as not impressed.
                    listener?.onAdClose(ad, impressed ?: false)
                }

                AdEvent.AD_IMPR -> {
                    listener?.onAdImpression(ad)
                }

                else -> {
                }
            }
        }
    }

    init {
        application.registerActivityLifecycleCallbacks(
            SplashLifecycleCallbacks(this, shouldSkip)
        )
    }

    internal fun postEvent(
        event: AdEvent,
        errorCode: AdropErrorCode? = AdropErrorCode.ERROR_CODE_AD_NO_FILL,
        impressed: Boolean? = false,
    ) {
        // Listener calls run on the SDK's main-thread executor: at once on the main thread,
        // otherwise posted to it.
        AdropSdk.getInstance().executor().execute {
            dispatchEvent(event, this@AdropSplashAd, errorCode, impressed)
        }
    }
}
