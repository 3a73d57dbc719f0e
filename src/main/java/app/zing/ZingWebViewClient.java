package app.zing;

import app.webclient.LinkRoutingClient;

/**
 * Adds nothing; all routing comes from LinkRoutingClient.
 */
public final class ZingWebViewClient extends LinkRoutingClient {

}
