/*
 * Treats every URL selected in the ad's web content as a click.
 */
package ads.nativeview

import app.webclient.UrlCallback

internal class UrlLoadListener(private val controller: NativeAdView) : UrlCallback {

    override fun onUrlSelected(url: String) {
        controller.handleClick()
    }
}
