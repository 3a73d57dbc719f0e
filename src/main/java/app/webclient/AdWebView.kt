/*
 * Base WebView for ads with a transparent background. Each time a WebViewClient is installed, it
 * asks the subclass for a fresh listener and hands that listener the same client. It also notifies
 * the listener on configuration changes.
 */
package app.webclient

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import app.webcallback.WebViewListener

abstract class AdWebView(
    context: Context,
    attrs: AttributeSet?
) : WebView(context, attrs) {

    var controller: WebViewListener? = null

    init {
        // Zero alpha in the #AARRGGBB form makes the view transparent, so the host layout shows
        // through.
        setBackgroundColor(Color.parseColor("#00ffffff"))
    }

    constructor(context: Context) : this(context, attrs = null)

    abstract fun createController(): WebViewListener?

    override fun setWebViewClient(client: WebViewClient) {
        // A new controller replaces the old one on every client assignment; if createController
        // returns null, later listener calls are skipped.
        controller = createController()
        controller?.setWebViewClient(client)
        super.setWebViewClient(client)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Signals onPageStarted once the superclass has handled the configuration change.
        controller?.onPageStarted()
    }

}
