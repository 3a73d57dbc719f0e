/*
 * An ImageView that loads a splash creative through SplashAdProvider, shows the locally stored
 * image and reports events to AdropSplashAdViewListener. load() passes an AdLoadCallback to the
 * provider. show(url) decodes the stored file, registers the view with the SDK banner registry
 * through a VisibilityListener, then posts VALID. If show fails, it posts INVALID followed by
 * CLOSE. startTimer schedules an impression task after 500 ms and a close task after the clamped
 * close delay. Every event runs on the SDK executor, and CLOSE marks the view closed, tells the
 * listener, then unregisters the view from the registry.
 */
package io.adrop.ads.splash

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView
import io.adrop.ads.model.AdropErrorCode
import model.AdEvent
import util.singleton.AdropSdk
import ads.splash.AdLoadCallback
import ads.splash.CloseTimerTask
import ads.splash.ImpressionTimerTask
import ads.splash.SplashAdProvider
import ads.splash.VisibilityListener
import java.io.FileInputStream
import java.util.Timer

class AdropSplashAdView(context: Context, attrs: AttributeSet?) :
    ImageView(
        context,
        attrs,
    ) {

    /**
     * Null when the view is inflated from XML; load() then does nothing and unitId is empty.
     */
    internal var adLoader: SplashAdProvider? = null
    private var impressionTimer: Timer? = null

    // data
    internal var impressed = false
    private var closeTimer: Timer? = null
    var isClosed = false
        private set
    var creativeId: String = ""
        internal set
    var txId: String = ""
        internal set
    /**
     * Raw value; getCloseDelay clamps it before scheduling.
     */
    internal var closeDelayMs = 0

    /**
     * A AdropSplashAdViewListener for this splash ad view.
     */
    var listener: AdropSplashAdViewListener? = null

    /**
     * Delegates to the attribute constructor with null attrs, then creates the provider for the
     * unit.
     */
    constructor(
        context: Context,
        unitId: String,
        adRequestTimeout: Long = 1000L,
    ) : this(context, null) {
        adLoader = SplashAdProvider(context, unitId, adRequestTimeout)
    }

    @Deprecated(
        message = "Warning: Set the splash ad duration in the ad unit settings on the Adrop console.",
        level = DeprecationLevel.WARNING
    )
    var displayDuration = 1000L

    /**
     * Clamps to the range 500 to 3000 ms: 0 gives 500, 5000 gives 3000, and 1200 stays 1200.
     */
    private fun getCloseDelay(): Long {
        return when {
            closeDelayMs < 500 -> 500L
            closeDelayMs > 3000 -> 3000L
            else -> closeDelayMs.toLong()
        }
    }

    val unitId: String
        get() = adLoader?.unitId ?: ""

    fun load() {
        adLoader?.loadAd(AdLoadCallback(this))
    }

    internal fun show(url: String) {
        // the image must exist locally and a transaction must be set
        val loader = adLoader
        // Counts as missing only when a loader exists; with a null loader, the null check below
        // catches it instead.
        val imageMissing = loader != null && loader.getImageFile(url)?.exists() != true
        // A missing transaction id fails the same way as a missing file.
        if (txId.isEmpty() || imageMissing) {
            postEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            postEvent(AdEvent.CLOSE, null)
            return
        }

        val imageFile = adLoader?.getImageFile(url)
        if (imageFile == null) {
            postEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            postEvent(AdEvent.CLOSE, null)
            return
        }

        try {
            // The use block closes the stream even when decoding throws.
            setImageBitmap(FileInputStream(imageFile).use { BitmapFactory.decodeStream(it) })
            // The view stays registered until a CLOSE event or release() unregisters it.
            AdropSdk.getInstance().bannerRegistry().register(this, VisibilityListener(this))
            postEvent(AdEvent.VALID, null)
        } catch (e: Exception) {
            postEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_INTERNAL)
            postEvent(AdEvent.CLOSE, null)
        }
    }

    /**
     * A second call while an impression timer exists does nothing. The close timer is created at
     * most once, because stopTimer leaves it in place: start, stop, start yields a new impression
     * timer but keeps the first close timer running.
     */
    internal fun startTimer() {
        if (impressionTimer == null) {
            impressionTimer = Timer().apply {
                schedule(ImpressionTimerTask(this@AdropSplashAdView), 500)
            }
            if (closeTimer == null) {
                closeTimer = Timer().apply {
                    schedule(CloseTimerTask(this@AdropSplashAdView), getCloseDelay())
                }
            }
        }
    }

    /**
     * Cancels only the impression timer; the close timer keeps running.
     */
    internal fun stopTimer() {
        impressionTimer?.cancel()
        impressionTimer = null
    }

    internal fun stopCloseTimer() {
        closeTimer?.cancel()
        closeTimer = null
    }

    internal fun release() {
        AdropSdk.getInstance().bannerRegistry().unregister(this)
    }

    internal fun postEvent(
        event: AdEvent,
        errorCode: AdropErrorCode?,
    ) {
        // dispatch event to listener
        AdropSdk.getInstance().executor().execute {
            dispatchEvent(
                event,
                errorCode
            )
        }
    }

    private fun dispatchEvent(
        event: AdEvent,
        errorCode: AdropErrorCode?,
    ) {
        when (event) {
            AdEvent.VALID -> {
                listener?.onAdReceived(this)
            }

            AdEvent.INVALID -> {
                listener?.onAdFailedToReceive(
                    this,
                    errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL
                )
            }

            AdEvent.CLOSE -> {
                // Set before the callback, so the listener already sees isClosed as true.
                isClosed = true
                listener?.onAdClose(
                    this,
                    impressed
                )

                //remove callback
                AdropSdk.getInstance().bannerRegistry().unregister(this)
            }

            AdEvent.AD_IMPR -> {
                listener?.onAdImpression(this)
            }

            else -> {
            }
        }
    }
}
