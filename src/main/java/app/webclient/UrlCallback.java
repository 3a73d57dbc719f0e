package app.webclient;

/**
 * Receives each URL a LinkRoutingClient stops from loading.
 */
public interface UrlCallback {
    /**
     * Gets an empty string, never null, when the URL is null.
     */
    void onUrlSelected(String url);
}
