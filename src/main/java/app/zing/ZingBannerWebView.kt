/*
 * Shows an HTML banner ad for an AdropZingBanner and reports ad lifecycle events to that banner's
 * listener. loadAd fills the configured display tag template with the ad markup, attaches a
 * ZingWebViewClient whose listener is a BannerClickListener, then loads the page in an SDK
 * executor task. dispatchEvent also runs on that executor and maps click, impression, invalid and
 * valid events to listener callbacks. The banner is held only weakly, so a callback is skipped
 * once the banner is collected or has no listener.
 */
package app.zing

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebViewClient
import app.ads.RequestZing
import app.webclient.AdWebView
import app.webcallback.WebViewListener
import adrop.popup.PopupWebViewListener
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.zing.AdropZingBanner
import model.AdEvent
import java.lang.ref.WeakReference
import util.singleton.AdropSdk

class ZingBannerWebView(
    context: Context,
    attrs: AttributeSet?,
    private val parentRef: WeakReference<AdropZingBanner>,
) : AdWebView(context, attrs) {
    val impressionSent: MutableMap<String, Any> = HashMap()
    val clickSent: MutableMap<String, Any> = HashMap()
    var ad: RequestZing? = null

    override fun createController(): WebViewListener =
        PopupWebViewListener()


    /**
     * Each read goes through the weak reference, so this turns null after the banner is garbage
     * collected.
     */
    private val parentBanner: AdropZingBanner?
        get() = parentRef.get()

    /**
     * Delivery is queued on the SDK executor rather than run inline; errorCode matters only for
     * INVALID events.
     */
    internal fun dispatchEvent(type: AdEvent, errorCode: AdropErrorCode?) {
        AdropSdk.getInstance().executor().execute {
            notifyListener(
                type,
                this,
                errorCode
            )
        }
    }

    companion object {
        internal fun resolveParentBanner(webView: ZingBannerWebView): AdropZingBanner? = webView.parentBanner

        private fun notifyListener(
            type: AdEvent, webView: ZingBannerWebView, errorCode: AdropErrorCode?
        ) {
            // Only these four event types reach the listener; any other type falls to else and is
            // dropped.
            when (type) {
                AdEvent.AD_CLICK -> {
                    val parentBanner = webView.parentBanner
                    val listener = parentBanner?.listener
                    if (parentBanner != null && listener != null) {
                        listener.onAdClicked(parentBanner)
                    }
                    return
                }

                AdEvent.AD_IMPR -> {
                    val parentBanner = webView.parentBanner
                    val listener = parentBanner?.listener
                    if (parentBanner != null && listener != null) {
                        listener.onAdImpression(parentBanner)
                    }
                    return
                }

                AdEvent.INVALID -> {
                    val parentBanner = webView.parentBanner
                    val listener = parentBanner?.listener
                    if (parentBanner != null && listener != null) {
                        listener.onAdFailedToReceive(
                            parentBanner,
                            errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL
                        )
                    }
                    return
                }

                AdEvent.VALID -> {

                    val parentBanner = webView.parentBanner
                    val listener = parentBanner?.listener
                    if (parentBanner != null && listener != null) {
                        listener.onAdReceived(parentBanner)
                    }
                    return
                }

                else -> {
                    return
                }
            }
        }

        private fun loadHtmlContent(
            webView: ZingBannerWebView, client: WebViewClient, tag: String
        ) {
            webView.settings.javaScriptEnabled = true
            // Fixing text zoom at 100 keeps the system font-size setting from rescaling the
            // banner's text.
            webView.settings.textZoom = 100
            webView.setWebViewClient(client)
            webView.loadDataWithBaseURL("https://banner.example", tag, "text/html", "UTF-8", "")
        }

    }

    /**
     * Wraps the strong banner reference in a WeakReference, so this view does not keep the banner
     * alive.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        parentBanner: AdropZingBanner,
    ) : this(context, attrs, WeakReference(parentBanner))


    fun loadAd(ad: String) {
        val client = ZingWebViewClient()
        client.listener = BannerClickListener(this)

        // String.replace swaps every literal match, e.g. template "<div>{{AD}}</div>" with macro
        // "{{AD}}" and ad "<img>" gives "<div><img></div>".
        val sdk = AdropSdk.getInstance()
        // Insert the ad markup into the configured HTML template
        val html = sdk.configStore().displayTag.replace(
            sdk.configStore().displayTagMacro, ad
        )

        // Page setup and loading run inside the executor task, after this method returns.
        sdk.executor().execute {
            loadHtmlContent(this, client, html)
        }
    }
}
