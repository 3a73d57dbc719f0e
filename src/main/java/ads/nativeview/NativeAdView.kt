package ads.nativeview

import android.content.Context
import android.view.MotionEvent
import adrop.popup.PopupWebViewListener
import app.ads.Ad
import app.config2.UrlOpener
import app.webcallback.WebViewListener
import app.webclient.AdWebView
import app.webclient.WebViewRegistry
import io.adrop.ads.Adrop
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.nativeAd.AdropNativeAd
import java.lang.ref.WeakReference
import model.AdEvent
import kotlinx.coroutines.launch
import util.singleton.AdropSdk

/**
 * 네이티브 광고 View (WebView 기반 렌더링)
 */
class NativeAdView(
        context: Context,
        private val nativeAdRef: WeakReference<AdropNativeAd>,
) : AdWebView(context) {

    /**
     * Holds the native ad only weakly, so this view never keeps it alive and the ad can be
     * collected while the view still exists.
     */
    constructor(context: Context, nativeAd: AdropNativeAd) : this(context, WeakReference(nativeAd))

    private val nativeAd: AdropNativeAd?
        get() = nativeAdRef.get()

    internal val unitId: String
        get() = nativeAd?.unitId ?: ""

    internal var ad: Ad? = null
    internal var loadStarted = false
    internal var preventClick = false
    internal var clickTracked = false
    internal var impressionTracked = false
    internal var pendingLoad = false

    /**
     * Listener callbacks run on the SDK executor, not the calling thread. VALID, AD_CLICK and
     * INVALID reach the listener, so load() rejections arrive as onAdFailedToReceive.
     */
    internal fun reportEvent(event: AdEvent, errorCode: AdropErrorCode? = null) {
        AdropSdk.getInstance().executor().execute {
            when (event) {
                AdEvent.VALID -> nativeAd?.let { n -> n.listener?.let { it.onAdReceived(n) } }
                AdEvent.AD_CLICK -> nativeAd?.let { n -> n.listener?.let { it.onAdClick(n) } }
                AdEvent.INVALID -> {
                    nativeAd?.let { n ->
                        n.listener?.let {
                            // A failure with no error code is reported to the listener as no fill.
                            it.onAdFailedToReceive(n, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * The guards run in order and each stops the load. A second call reports AD_LOADING while a
     * load is running, or AD_LOAD_DUPLICATED once an ad is set.
     */
    internal fun load() {
        // Prevent duplicate load calls
        if (loadStarted) {
            reportEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_AD_LOADING)
            return
        }

        if (ad != null) {
            reportEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED)
            return
        }

        if (!AdropSdk.getInstance().isTargetCountry) {
            reportEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
            return
        }

        try { AdropSdk.getInstance().context } catch (e: Exception) {
            reportEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
            return
        }

        // Launched before the inactive-account check, so tracking still runs for loads that check
        // then rejects.
        AdropSdk.getInstance().launcher().launch { TryTrackingJob(AdropSdk.getInstance(), this@NativeAdView).track() }

        // 비활성 계정 차단: production이면서 비활성이면 runtime 요청 차단
        // 예외: PUBLIC_TEST_UNIT_ID를 포함하는 unitId는 항상 허용
        if (Adrop.isProduction && !AdropSdk.getInstance().configStore().active
            && !unitId.contains("PUBLIC_TEST_UNIT_ID")) {
            reportEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
            return
        }

        // Set only after every guard passes, so a rejected load can be retried later.
        loadStarted = true
        AdropSdk.getInstance().launcher().launch { AdValidationJob(AdropSdk.getInstance(), this@NativeAdView).validate() }
        AdropSdk.getInstance().configStore().fetchRemoteConfig()
    }

    /**
     * 클릭 핸들러
     */
    fun handleClick() {
        // Without a loaded ad id a click does nothing. The landing URL opens on every click, but
        // tracking and the click callback happen only while clickTracked is false.
        if (ad?.id == null) return

        UrlOpener.open(context, ad?.destinationURL ?: "")
        recordClick()
    }

    /**
     * The tracking half of handleClick, for taps whose destination the caller opens itself.
     */
    internal fun recordClick() {
        val adId = ad?.id ?: return
        if (clickTracked) return
        AdropSdk.getInstance().launcher().launch { ClickTrackingJob(AdropSdk.getInstance(), this@NativeAdView, adId).track() }
        reportEvent(AdEvent.AD_CLICK)
    }

    /**
     * nativeAd 참조가 해제되었으면 true 반환
     */
    fun isAdReleased(): Boolean = nativeAd == null

    override fun createController(): WebViewListener = PopupWebViewListener()

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // While preventClick is set, touches are neither intercepted nor consumed and fall through
        // to the parent.
        return if (preventClick) false else super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (preventClick) false else super.onTouchEvent(event)
    }

    // === 광고 데이터 ===

    /** creative id */
    val creativeId: String
        get() = ad?.id?.substringAfterLast(":")?.substringAfter("_", missingDelimiterValue = "") ?: ""

    /**
     * The weak reference is cleared first, so isAdReleased() becomes true from here on.
     */
    override fun destroy() {
        // release nativeAd weak reference
        nativeAdRef.clear()

        ad?.id?.let { adId ->
            // release cached WebView
            WebViewRegistry.destroyViewAsync(adId)
        }

        super.destroy()
    }

    companion object {
        /**
         * Marked volatile, but nothing shown reads or writes it.
         */
        @Volatile private var viewCount = 0

        /**
         * Release cached ad and its WebView if the nativeAd reference is gone.
         * Returns false if the WebView was freed, true if the cache is still valid.
         */
        internal fun releaseCachedAd(view: NativeAdView, ad: Ad?): Boolean {
            // An empty id is passed to the registry when no ad was given.
            if (view.isAdReleased()) {
                WebViewRegistry.destroyViewAsync(ad?.id ?: "")
                return false
            }
            return true
        }
    }
}
