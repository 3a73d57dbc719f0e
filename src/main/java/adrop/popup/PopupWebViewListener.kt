/*
 * A web view listener whose three hooks do nothing, so page starts, page failures and client
 * changes go unhandled.
 */
package adrop.popup

import android.webkit.WebViewClient
import app.webcallback.WebViewListener

internal class PopupWebViewListener : WebViewListener {
    override fun setWebViewClient(client: WebViewClient) {
        // no-op
    }

    override fun onPageStarted() {
        // no-op
    }

    override fun onPageFailed() {
        // no-op
    }
}
