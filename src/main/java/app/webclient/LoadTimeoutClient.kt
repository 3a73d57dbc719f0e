package app.webclient

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import app.threading.HandlerPostDelayedAction
import io.adrop.ads.model.AdropErrorCode
import util.singleton.AdropSdk

/**
 * WebViewClient that reports the load result to [callback] once:
 *  - null when the page finished loading,
 *  - ERROR_CODE_NETWORK when the page did not finish within 5 seconds
 *    after it started loading.
 */
class LoadTimeoutClient(
    private val callback: (AdropErrorCode?) -> Unit
) : WebViewClient() {

    private var timedOut = false
    /**
     * The two flags make the callback fire at most once: whichever of finish or timeout comes
     * first wins.
     */
    private var pageFinished = false

    override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Start timeout from page start, not from loadDataWithBaseURL call.
        val executor = AdropSdk.getInstance().executor()
        // Each page start schedules its own five second check, so a page that starts several times
        // leaves several pending checks; the flags keep them from reporting twice.
        executor.runSafely(HandlerPostDelayedAction(
            executor,
            {
                // Only fire timeout if the page itself hasn't finished.
                if (!timedOut && !pageFinished) {
                    timedOut = true
                    callback(AdropErrorCode.ERROR_CODE_NETWORK)
                }
            },
            5000L
        ))
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // A finish after the timeout already fired is ignored, so the caller never sees both an
        // error and success.
        if (!timedOut) {
            timedOut = true
            pageFinished = true
            // callback(null) signals the page loaded.
            callback(null)
        }
    }
}
