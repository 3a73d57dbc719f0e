/*
 * Routes URL navigations to a UrlCallback instead of loading them, and leaves resource requests to
 * the WebView by returning null.
 */
package app.webclient;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LinkRoutingClient extends WebViewClient {

    /**
     * Public and may stay null; navigations are still cancelled when no listener is set.
     */
    public UrlCallback listener;

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }

    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    // Every navigation is handed to the listener; the WebView itself never loads it.
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (listener != null) {
            // A null URL is passed on as an empty string, so callbacks never receive null.
            listener.onUrlSelected(url != null ? url : "");
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
