/*
 * Web view client for a banner's host web view. It keeps the inherited link-routing page-finished
 * handling, then runs a script on the loaded page only when the host has a parent banner that
 * requests HTML style adjustment. Without a parent banner, or with that flag off, nothing is
 * injected.
 */
package ads.banner.internal;

import android.webkit.WebView;

import app.webclient.LinkRoutingClient;

import io.adrop.ads.banner.AdropBanner;

public final class BannerWebViewClient extends LinkRoutingClient {

    public final BannerWebView bannerHost;

    public BannerWebViewClient(BannerWebView bannerHost) {
        this.bannerHost = bannerHost;
    }

    @Override
    public final void onPageFinished(WebView view,
                                     String url) {
        super.onPageFinished(view, url);
        AdropBanner banner;
        // Clears the document's fixed height so the page can size to its content.
        if ((banner = BannerWebView.parentBannerOf(this.bannerHost)) != null && banner.getShouldAdjustHtmlStyle()) {
            this.bannerHost.evaluateJavascript(
                    "javascript:(function() { document.documentElement.style.height = ''; })()",
                    null);
        }
    }
}
