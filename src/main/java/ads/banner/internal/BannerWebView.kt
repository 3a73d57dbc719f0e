/*
 * Hosts one banner ad in a web view whose owning AdropBanner is held only weakly. loadAd runs its
 * gate checks in order, then either renders a creative taken from AdCache or starts validation and
 * a config refresh. loadTemplate wraps markup and a bundled script in the configured display tag
 * and loads it. Impressions are sent once per creative id, clicks on every call while a creative
 * is set. Each outcome is posted through the SDK executor to notifyListener, which maps the event
 * to a callback on the banner's listener.
 */
package ads.banner.internal

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebViewClient
import app.ads.Ad
import app.config2.UrlOpener
import app.webcallback.WebViewListener
import adrop.popup.PopupWebViewListener
import app.webclient.AdWebView
import io.adrop.ads.Adrop
import io.adrop.ads.R
import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.model.AdropErrorCode
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import model.AdEvent
import util.singleton.AdCache
import util.singleton.AdropSdk

internal class BannerWebView(context: Context, attrs: AttributeSet?, private val parentRef: WeakReference<AdropBanner>) : AdWebView(context, attrs) {

    /**
     * Null once the banner is garbage-collected or destroy has cleared the reference, so unitId
     * falls back to an empty string and no listener is called.
     */
    private val parentBanner: AdropBanner? get() = parentRef.get()
    private val unitId: String get() = parentBanner?.unitId.orEmpty()

    internal var creative: Ad? = null
    /**
     * Keeps the text after the last colon, then the text after its first underscore, for example
     * "a:b_c" gives "c"; an id with no underscore there gives an empty string.
     */
    val creativeId: String get() = creative?.id.orEmpty().substringAfterLast(":").substringAfter("_", "")
    /**
     * Reads never return null: an unset value reads as an empty string.
     */
    var destinationURL: String? = null
        get() = field ?: ""
    /**
     * Keyed by creative id, so each creative's impression is sent at most once for this view.
     */
    internal val impressionSent = HashMap<String, Boolean>()
    internal val clickSent = HashMap<String, Boolean>()

    override fun createController(): WebViewListener = PopupWebViewListener()

    override fun destroy() {
        // Cleared before teardown so that events posted afterwards find no parent banner and reach
        // no listener.
        parentRef.clear()
        super.destroy()
    }

    internal fun loadTemplate(template: String) {
        val client = BannerWebViewClient(this)
        client.listener = TemplateBridgeListener(this)
        val sdk = AdropSdk.getInstance()
        val script = try {
            // If the read fails the script is empty, and the template still loads without it.
            sdk.context.resources.openRawResource(R.raw.embla_carousel).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            ""
        }
        // The macro in the display tag is replaced by the script block followed by the template; a
        // tag that lacks the macro is left unchanged.
        val html = sdk.configStore().displayTag.replace(
            sdk.configStore().displayTagMacro,
            "<script>$script</script>$template")
        sdk.executor().execute { loadHtml(this@BannerWebView, client, html) }
    }

    fun reportEvent(event: AdEvent, errorCode: AdropErrorCode?) {
        // Listener callbacks run on the SDK executor, not on the caller's thread.
        AdropSdk.getInstance().executor().execute { notifyListener(event, this, errorCode) }
    }

    internal fun loadAd() {
        if (!AdropSdk.getInstance().isTargetCountry) {
            reportEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
            return
        }
        try {
            // reading the context fails while the SDK is not initialized
            AdropSdk.getInstance().context
        } catch (e: Exception) {
            reportEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
            return
        }
        val sdk = AdropSdk.getInstance()
        // The attempt is logged before the active check, so loads that are then rejected as
        // inactive are still logged.
        sdk.launcher().launch { logTryCoroutine(sdk, this@BannerWebView) }
        // In production an inactive config blocks every unit except ids containing the test
        // marker.
        if (Adrop.isProduction && !sdk.configStore().active && !unitId.contains("PUBLIC_TEST_UNIT_ID")) {
            reportEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
            return
        }
        // A cached creative is used once: it is removed right after reading, so the next load for
        // this unit goes through validation.
        if (AdCache.hasCached(unitId)) {
            creative = AdCache.get(unitId)
            AdCache.remove(unitId)
            creative?.let { render(this, it) }
            reportEvent(AdEvent.VALID, null)
            return
        }
        // Validation runs asynchronously, and the config refresh next to it is rate-limited inside
        // ConfigStore.
        sdk.launcher().launch { validateCoroutine(sdk, this@BannerWebView) }
        sdk.configStore().fetchRemoteConfig()
    }

    internal fun saveCreative() {
        AdCache.put(unitId, creative)
    }

    fun trackImpression() {
        val creative = creative ?: return
        val creativeKey = creative.id
        // An empty unitId, as when the parent is gone, sends nothing and leaves the creative
        // unmarked, so a later call can still send it.
        if (unitId.isNotEmpty() && impressionSent[creativeKey] != true) {
            impressionSent[creativeKey] = true
            val sdk = AdropSdk.getInstance()
            sdk.launcher().launch { sendImpressionCoroutine(sdk, creativeKey, this@BannerWebView) }
            reportEvent(AdEvent.AD_IMPR, null)
        }
    }

    internal fun handleClick() {
        val creative = creative ?: return
        val sdk = AdropSdk.getInstance()
        // The destination opens only when a parent exists and has custom click handling off; with
        // no parent the comparison is false and nothing opens.
        if (parentBanner?.handleAdClickCustom == false) UrlOpener.open(context, destinationURL.orEmpty())
        sdk.launcher().launch { handleClickCoroutine(this@BannerWebView, creative, sdk) }
        reportEvent(AdEvent.AD_CLICK, null)
    }

    companion object {

        @JvmField
        var instanceCount = 0

        @JvmStatic
        fun parentBannerOf(banner: BannerWebView): AdropBanner? = banner.parentBanner

        /**
         * INVALID with no error code reports no-fill, and any unlisted event is ignored.
         */
        fun notifyListener(event: AdEvent, banner: BannerWebView, errorCode: AdropErrorCode?) {
            when(event) {
                AdEvent.AD_IMPR -> banner.parentBanner?.also { parent -> parent.listener?.onAdImpression(parent) }
                AdEvent.VALID -> banner.parentBanner?.also { parent -> parent.listener?.onAdReceived(parent) }
                AdEvent.AD_CLICK -> banner.parentBanner?.also { parent -> parent.listener?.onAdClicked(parent) }
                AdEvent.INVALID -> banner.parentBanner?.also { parent -> parent.listener?.onAdFailedToReceive(parent, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL) }
                else -> {}
            }
        }

        private fun loadHtml(banner: BannerWebView, client: WebViewClient, data: String) {
            // JavaScript must be on for the injected script, and the client is set before loading
            // so that it sees this load.
            banner.settings.javaScriptEnabled = true
            banner.webViewClient = client
            banner.loadDataWithBaseURL("https://ads.example", data, "text/html", "UTF-8", "")
        }
    }
}
