package app.webclient;

/**
 * Receives each URL a WebViewClient2 stops from loading.
 */
public interface UrlCallback {
    /**
     * Gets an empty string, never null, when the URL is null.
     */
    void onUrlSelected(String url);
}
