package adrop.popup

import android.content.Context
import android.util.AttributeSet
import app.webcallback.WebViewListener
import app.webclient.AdWebView

/**
 * The web view of one popup creative; its controller is PopupWebViewListener.
 */
internal class PopupAdWebView(
    context: Context,
    attrs: AttributeSet?
) : AdWebView(context, attrs) {

    override fun createController(): WebViewListener = PopupWebViewListener()
}
