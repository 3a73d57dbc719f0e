/*
 * Tracks ad web views by transaction id, loads creative HTML into them and tears them down. loadAd
 * configures a view and attaches a LoadTimeoutClient that reports the result to the caller, then
 * registers the view. destroyView removes a view and releases or destroys it. Entries sit in a
 * WeakHashMap, so an entry can also vanish once its key is no longer strongly referenced.
 */
package app.webclient

import android.app.Activity
import android.view.View
import android.webkit.WebSettings
import app.webview.BannerWebView
import io.adrop.ads.model.AdropErrorCode
import util.singleton.AdropSdk
import java.util.WeakHashMap

object WebViewRegistry {

    private val views = WeakHashMap<String, AdWebView>()

    /**
     * Unknown ids do nothing; a BannerWebView goes through its own release(), and any other
     * AdWebView is destroyed directly.
     */
    fun destroyView(txId: String) {
        val webView = views.remove(txId)
        if (webView != null) {
            val bannerWebView = webView as? BannerWebView
            if (bannerWebView != null) {
                bannerWebView.release()
            } else {
                webView.destroy()
            }
        }
    }

    fun loadAd(txId: String, webView: AdWebView, html: String?, onResult: (AdropErrorCode?) -> Unit) {
        val activity = (webView as? View)?.context as? Activity
        // Returns without calling onResult when the hosting activity is finishing or destroyed.
        if (activity != null && (activity.isFinishing || activity.isDestroyed)) return
        // An empty id or null HTML reports no fill at once and loads nothing.
        if (txId.isEmpty() || html == null) {
            onResult(AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            return
        }

        // Queues teardown of the view previously registered under this id before the new load
        // starts.
        destroyViewAsync(txId)
        try {
            val settings = webView.settings
            settings.javaScriptEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
            settings.domStorageEnabled = true
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            settings.textZoom = 100
            webView.setWebViewClient(LoadTimeoutClient(onResult))
            webView.setWebChromeClient(VideoPosterChromeClient())
            webView.setBackgroundColor(0)
            // The result reaches onResult through LoadTimeoutClient: null when the page finishes,
            // or a network error after its timeout.
            webView.loadDataWithBaseURL("https://sdk.example", html, "text/html", "UTF-8", null)
            views[txId] = webView
        } catch (e: Exception) {
            // Any exception while configuring or loading reports an internal error, and the view
            // is not registered.
            onResult(AdropErrorCode.ERROR_CODE_INTERNAL)
        }
    }

    fun getView(txId: String) = views[txId]

    /**
     * Moves destroyView onto the SDK executor instead of the calling thread.
     */
    fun destroyViewAsync(txId: String) {
        AdropSdk.getInstance().executor().execute { destroyView(txId) }
    }
}
