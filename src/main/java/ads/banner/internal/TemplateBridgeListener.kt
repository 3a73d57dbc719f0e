package ads.banner.internal

import app.webclient.UrlCallback

/**
 * Any link selected in the banner's creative counts as a click on the banner.
 */
internal class TemplateBridgeListener(private val banner: BannerWebView) : UrlCallback {

    override fun onUrlSelected(url: String) {
        banner.handleClick()
    }
}
