/*
 * Declares callbacks for installing a WebViewClient and for page start and failure events.
 */
package app.webcallback;

import android.webkit.WebViewClient;

public interface WebViewListener {
    void setWebViewClient(WebViewClient client);
    void onPageStarted();
    void onPageFailed();
}
