package app.zing

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.config2.UrlOpener
import io.adrop.ads.zing.AdropZingActivity

/**
 * 인피드 광고 클릭 Activity의 WebView client
 */
internal class ExternalLinkClient(
    private val activity: AdropZingActivity,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url.toString()

        // URLs containing the destination stay in this WebView; everything else is handed to an
        // external app and the load is cancelled here.
        return if (url.contains(activity.destinationUrl)) {
            false
        } else {
            // A link that no installed app opens is dropped.
            UrlOpener.open(activity, url)
            true
        }
    }
}
