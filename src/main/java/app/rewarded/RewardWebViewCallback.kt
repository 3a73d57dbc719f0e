package app.rewarded

import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import app.webcallback.WebViewListener
import java.lang.ref.WeakReference
import util.singleton.AdropSdk

/**
 * The rewarded page's bridge: the page calls AdropRewarded.reward(type, amount) and
 * AdropRewarded.mute(muted), and the requests reach the web view's listeners on the main thread.
 * The view is held weakly, so requests after it is gone are dropped.
 */
internal class RewardWebViewCallback(private val webViewRef: WeakReference<RewardWebView>) : WebViewListener {

    override fun setWebViewClient(client: WebViewClient) {
        // Set with each client, before the page loads, so the page finds the bridge.
        webViewRef.get()?.addJavascriptInterface(this, "AdropRewarded")
    }

    override fun onPageStarted() {
        // nothing to carry
    }

    override fun onPageFailed() {
        // nothing to carry
    }

    // Bridge calls arrive on the web view's background thread.
    @JavascriptInterface
    fun reward(type: Int, amount: Int) {
        // The view is looked up only when the task runs, so a view that is gone by then drops the
        // grant.
        AdropSdk.getInstance().executor().execute {
            // If no reward listener is set yet, the grant is dropped, not queued.
            webViewRef.get()?.rewardRequestedListener?.invoke(type, amount)
        }
    }

    @JavascriptInterface
    fun mute(muted: Boolean) {
        AdropSdk.getInstance().executor().execute {
            // Mute requests are dropped the same way when the view or its listener is missing.
            webViewRef.get()?.muteRequestedListener?.invoke(muted)
        }
    }
}
