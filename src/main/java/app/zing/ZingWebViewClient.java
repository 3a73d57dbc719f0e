package app.zing;

import app.webclient.WebViewClient2;

/**
 * Adds nothing; all routing comes from WebViewClient2.
 */
public final class ZingWebViewClient extends WebViewClient2 {

}
