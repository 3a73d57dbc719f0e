package io.adrop.ads.splash

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.children
import io.adrop.ads.Adrop
import io.adrop.ads.R
import io.adrop.ads.model.AdropErrorCode
import model.AdEvent
import util.singleton.AdropSdk
import ads.splash.SplashActivityLoadCallback
import ads.splash.SplashAdProvider
import ads.splash.SplashImpressionTask
import java.io.FileInputStream
import java.util.Timer

class AdropSplashAdActivity : AppCompatActivity() {

    // views
    private lateinit var imageView: ImageView

    // next activity
    private var nextActivityClassName: String? = null

    // timers
    internal var closeTimer: Timer? = null
    internal var impressionTimer: Timer? = null

    // data
    internal var unitId: String = ""
    internal var txId: String = ""
    internal var impressed = false
    internal var creativeId: String = ""

    // ad loader
    internal var adLoader: SplashAdProvider? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // install system splash screen
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Removing the system splash view right away on exit avoids a second splash animation
            // before the ad screen appears.
            installSplashScreen().setOnExitAnimationListener { it.remove() }
        }

        // read ad unit id
        unitId = resources.getString(R.string.adrop_splash_ad_unit_id)

        // configure timeout
        val adRequestTimeout = try {
            // getIdentifier returns 0 when the app defines no resource of this name, which selects
            // the SDK default below.
            val overrideTimeout = resources.getIdentifier(
                "adrop_splash_ad_request_timeout", "integer", packageName
            )

            val timeoutInMilliSecond = if (overrideTimeout > 0) {
                resources.getInteger(overrideTimeout)
            } else {
                resources.getInteger(R.integer.adrop_splash_ad_request_timeout)
            }

            when {
                // The timeout is clamped to 500..3000 ms: 200 becomes 500 and 5000 becomes 3000; a
                // missing or unreadable resource falls back to 1000 ms.
                timeoutInMilliSecond < 500 -> 500L
                timeoutInMilliSecond > 3000 -> 3000L
                else -> timeoutInMilliSecond.toLong()
            }
        } catch (e: Exception) {
            1000L
        }

        // The loader is created before super.onCreate so it exists by the time bindView starts the
        // load.
        adLoader = SplashAdProvider(this, unitId, adRequestTimeout)

        // configure details
        nextActivityClassName = resources.getString(R.string.adrop_splash_ad_next_activity)
        closeTimer = Timer()

        // super.onCreate is deliberately after the splash screen install, as installSplashScreen
        // must be called before it.
        super.onCreate(savedInstanceState)

        // initialize the SDK if it is not ready yet
        try {
            AdropSdk.getInstance().checkInitialized()
        } catch (e: Exception) {
            // If the SDK reports it is not initialized, it is initialized here so the splash can
            // still load when shown before the app has set it up.
            Adrop.initialize(application, true)
        }

        try {
            // set content view
            setContentView(R.layout.activity_adrop_splash_ad)
        } catch (e: Exception) {
            // If inflating the main layout throws, the fallback layout is used; bindView runs in
            // either case through finally.
            setContentView(R.layout.activity_adrop_splash_ad_fallback)
        } finally {
            bindView()
        }
    }

    override fun onResume() {
        // The impression timer starts only once an ad is known, and is rescheduled on every
        // resume because onPause cancels it.
        if (txId.isNotEmpty()) {
            impressionTimer = Timer().apply {
                schedule(SplashImpressionTask(this@AdropSplashAdActivity, txId), 500)
            }
        }

        super.onResume()
    }

    override fun onPause() {
        // cancel the impression timer
        impressionTimer?.cancel()
        impressionTimer = null

        super.onPause()
    }

    internal fun closeAndNavigate() {
        // Guards against double navigation and a second CLOSE event when both timers and close()
        // race.
        if (isFinishing || isDestroyed) {
            return
        }

        // remove timer
        closeTimer?.cancel()
        closeTimer = null
        impressionTimer?.cancel()
        impressionTimer = null

        // navigate to next activity
        nextActivityClassName?.let {
            val intent = Intent(this, Class.forName(it)).apply {
                // CLEAR_TOP reuses an existing instance of the next activity already on the stack
                // instead of stacking a new one.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
        }

        // fire close event
        postEvent(AdEvent.CLOSE, impressed = impressed)

        // finish activity
        finish()
    }

    private fun bindView() {
        // bind view
        try {
            imageView = findViewById<ImageView>(R.id.adrop_splash_ad_image)!!
        } catch (e: Exception) {
            // If the image view cannot be bound the screen closes at once, yet the ad load below
            // still starts.
            closeAndNavigate()
        }

        // load ad
        adLoader?.loadAd(SplashActivityLoadCallback(this))
    }

    internal fun loadImage(creative: String) {
        // load image from local storage
        val imageFile = adLoader?.getImageFile(creative)
        // if image file doesn't exist, finish with error
        if (imageFile == null) {
            // A missing cached image reports failure and leaves immediately, without showing
            // anything.
            postEvent(AdEvent.INVALID)
            closeAndNavigate()
            return
        }

        // set image for view
        try {
            val bitmap = FileInputStream(imageFile).use { BitmapFactory.decodeStream(it) }
            imageView.setImageBitmap(bitmap)
            // The image starts transparent and is animated in after layout so the measured display
            // metrics apply.
            imageView.alpha = 0f
            imageView.post { animateImageIn() }
            // If decoding throws, INVALID is sent but the activity stays open.
            postEvent(event = AdEvent.VALID)
        } catch (e: Exception) {
            // if failed to set image, report an error
            postEvent(
                event = AdEvent.INVALID,
                errorCode = AdropErrorCode.ERROR_CODE_INTERNAL,
            )
        }
    }

    internal fun postEvent(
        event: AdEvent,
        errorCode: AdropErrorCode? = AdropErrorCode.ERROR_CODE_AD_NO_FILL,
        impressed: Boolean? = false,
    ) {
        // dispatch event to listener
        AdropSdk.getInstance().executor().execute { dispatchEvent(event, errorCode, impressed) }
    }

    /**
     * Set by outside code; with no callback attached, events are dropped silently.
     */
    internal var eventCallback: ((AdEvent, AdropErrorCode?, Boolean?) -> Unit)? = null

    private fun dispatchEvent(
        event: AdEvent,
        errorCode: AdropErrorCode?,
        impressed: Boolean?,
    ) {
        // dispatch event to listener
        eventCallback?.invoke(event, errorCode, impressed)
    }

    private fun animateImageIn() {
        // Constants / density helpers
        val density = resources.displayMetrics.density
        fun dp(v: Int): Int = (v * density).toInt()

        val screenWidth = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels
        val horizontalMargin = 24
        val availableWidth = screenWidth - dp(horizontalMargin) * 2

        // Initial fade-in animation
        imageView.animate()
            .alpha(1f)
            .setDuration(300)
            .setInterpolator(PathInterpolator(0.76f, 0f, 0.24f, 1f))
            .start()

        // --- Compute responsive size conditions ---
        // 1) Basic constraint: not larger than available width and 520dp
        val maxWidthPx = dp(520).coerceAtMost(availableWidth)
        // Height follows a 4:3 ratio: 480 px wide gives 360 px high.
        val maxHeightPx = (maxWidthPx * 3) / 4 // 4:3

        // 2) Reserve space for another ImageView in the content layout
        //    (ViewGroup[0] -> RelativeLayout -> ImageView)
        val container = findViewById<ViewGroup>(android.R.id.content)
        val collectButtonView =
            runCatching { (container?.children?.first() as? RelativeLayout) }
                .getOrNull()
                ?.children
                ?.firstOrNull { it is ImageView && it.id != imageView.id }

        // Space left below that view, minus a margin
        val reservedVerticalSpacePx = if (collectButtonView != null) {
            // Uses the declared layout height, which is negative for MATCH_PARENT or WRAP_CONTENT
            // and then enlarges the reserved space.
            val buttonHeight = collectButtonView.layoutParams.height
            val marginAboveBelow = dp(36)
            (screenHeight - buttonHeight) / 2 - marginAboveBelow
        } else {
            // Without a second image view the height is limited only by the 4:3 cap.
            screenHeight
        }

        // 3) Final size values (primary: width, secondary: height)
        val finalWidthPx = maxWidthPx
        val heightRatioCapPx = maxHeightPx
        val finalHeightPx = kotlin.math.min(heightRatioCapPx, reservedVerticalSpacePx)

        // --- Layout configuration (place at bottom center) ---
        val layoutParams = RelativeLayout.LayoutParams(finalWidthPx, finalHeightPx).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }

        imageView.layoutParams = layoutParams
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.requestLayout()
    }
}
