/*
 * Hosts a BannerWebView inside a FrameLayout and offers loading, opening the destination and
 * impression timing for one banner unit. Construction stores the unit id as a BANNER AdUnit and
 * creates the web view with a weak reference back to this banner. It registers the web view in the
 * SDK banner registry with a BannerEventListener and adds it full-size. load validates the id and
 * the host before delegating; destroy unregisters and tears down the host. Results reach the app
 * through listener.
 */
package io.adrop.ads.banner

import model.AdFormat
import model.AdUnit
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import ads.banner.internal.BannerEventListener
import ads.banner.internal.BannerWebView
import ads.banner.internal.BannerImpressionTask
import util.singleton.AdropSdk
import io.adrop.ads.R
import io.adrop.ads.model.AdropErrorCode
import app.config2.UrlOpener
import java.lang.ref.WeakReference
import java.util.Timer

open class AdropBanner: FrameLayout {

    var listener: AdropBannerListener? = null
    /**
     * Stays uninitialised if creating the web view fails in initView. getHost turns the resulting
     * access exception into null, and every caller here checks for null.
     */
    private lateinit var _host: BannerWebView
    @JvmName("getHost")
    internal fun getHost() : BannerWebView? {
        return try {
            _host
        } catch (e: Exception) {
            null
        }
    }

    @JvmField var impressionTimer: Timer? = null

    /**
     * Empty when there is no host or the host has no creative id.
     */
    open val creativeId: String
        get() = getHost()?.creativeId ?: ""

    val destinationURL: String
        get() = getHost()?.destinationURL ?: ""

    var shouldAdjustHtmlStyle: Boolean = false

    @Deprecated(message = "unused value")
    var refreshWhenClicked: Boolean = true

    var handleAdClickCustom: Boolean = false

    /**
     * Setting this replaces adUnit with a new BANNER-format AdUnit. Both constructors set it
     * through initView before anything else.
     */
    var unitId: String
        get() = adUnit.id
        set(value) { this.adUnit = AdUnit(value, AdFormat.BANNER) }

    internal lateinit var adUnit: AdUnit

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The id comes from the adrop_unit_id XML attribute and defaults to empty, which load
        // later reports as an invalid unit.
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.adrop_banner, 0, 0)
        val unitId = ta.getString(R.styleable.adrop_banner_adrop_unit_id) ?: ""
        ta.recycle()

        this.initView(context, unitId, attrs)
    }

    constructor(context: Context, unitId: String) : super(context) {
        this.initView(context, unitId, null)
    }

    open fun load() {
        // The order of checks matters: an empty id reports ERROR_CODE_INVALID_UNIT even when the
        // host is also missing.
        if(adUnit.id.isEmpty()) {
            this.listener?.onAdFailedToReceive(this, AdropErrorCode.ERROR_CODE_INVALID_UNIT)
            return
        }

        if (this.getHost() == null) {
            this.listener?.onAdFailedToReceive(this, AdropErrorCode.ERROR_CODE_INTERNAL)
            return
        }

        this.getHost()?.loadAd()
    }

    /**
     * Falls back to the host's destination URL when url is null, and does nothing without a host.
     */
    fun open(url: String? = null) {
        this.getHost()?.let { host ->
            UrlOpener.open(context = host.context, urlString = url ?: host.destinationURL)
        }
    }

    internal open fun startImpressionTimer() {
        // Only one timer exists at a time, so a call while one is pending is ignored. The
        // BannerImpressionTask runs once, 500 ms after scheduling.
        if (impressionTimer == null) {
            val timer = Timer()
            impressionTimer = timer
            timer.schedule(BannerImpressionTask(this), 500L)
        }
    }

    internal open fun stopImpressionTimer() {
        // Clearing the field lets a later startImpressionTimer schedule afresh.
        impressionTimer?.cancel()
        impressionTimer = null
    }

    /**
     * Initialize the view
     */
    fun initView(context: Context, unitId: String, attrs: AttributeSet?) {
        // Set banner's unitid
        this.unitId = unitId

        // Init WebView
        try {
            // Any exception here leaves _host unset and no child view added, so later calls see a
            // null host.
            val host = BannerWebView(context, attrs, WeakReference(this))
            this._host = host
            AdropSdk.getInstance().bannerRegistry()
                .register(host, BannerEventListener(this))
            this.addView(host, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        } catch (_: Exception) { }
    }

    fun destroy() {
        this.getHost()?.let {
            // The value unregister returns, when not null, gets onViewDetached before the web view
            // itself is destroyed.
            val banner = AdropSdk.getInstance().bannerRegistry().unregister(it)
            banner?.onViewDetached()
            it.destroy()
        }
        this.removeAllViews()
    }

    /**
     * When the Activity is detaching only for a configuration change, the host saves its creative
     * first; ordinary detaches skip this. Declared final, so subclasses cannot override it.
     */
    final override fun onDetachedFromWindow() {
        (context as? Activity)?.let { activity ->
            this.getHost()?.let { host ->
                if (activity.isChangingConfigurations) {
                    host.saveCreative()
                }
            }
        }
        super.onDetachedFromWindow()
    }

    companion object {
        /** How Java (BannerImpressionTask) reaches the internal stopImpressionTimer. */
        @JvmStatic
        @JvmName("stopImpressionTimerOf")
        internal fun stopImpressionTimerOf(banner: AdropBanner) = banner.stopImpressionTimer()
    }
}
