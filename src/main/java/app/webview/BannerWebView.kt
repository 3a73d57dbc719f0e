package app.webview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import app.webcallback.WebViewListener
import app.webclient.AdWebView

/**
 * The open ad web view whose controller a subclass installs in [_mraidController]; the registry
 * tears it down through [release] rather than a plain destroy.
 */
open class BannerWebView(context: Context, set: AttributeSet?) : AdWebView(context, set) {

    protected var _mraidController: WebViewListener? = null

    /**
     * Open, so a subclass may supply the controller another way; createController follows whatever
     * this returns.
     */
    open fun getMraidController(): WebViewListener? = _mraidController

    // Every client change hands the same installed controller the new client.
    override fun createController(): WebViewListener? = getMraidController()

    /**
     * Drops the controller, takes the view out of its parent and destroys it.
     */
    open fun release() {
        // Cleared first, so a client change after release gets no controller from
        // createController.
        _mraidController = null
        controller = null
        (parent as? ViewGroup)?.removeView(this)
        // Destroyed only after the view leaves the view tree, as WebView.destroy expects.
        destroy()
    }
}
