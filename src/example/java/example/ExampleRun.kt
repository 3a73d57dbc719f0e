package example

import android.os.Looper
import android.webkit.WebView
import androidx.startup.InitializationProvider
import app.webclient.WebViewRegistry
import java.net.URL
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Runs the example app under Robolectric, doing only the host's part: the startup provider, the
 * activity, the web views' page loads, layout passes so the ads count as shown, and one tap.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class ExampleRun {

    private fun host(ms: Long, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun finishPageLoad(web: WebView) = shadowOf(web).webViewClient.onPageFinished(web, "https://sdk.example")

    @Test
    fun run() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val bannerWeb = activity.banner.getChildAt(0) as WebView
        host(15000) { shadowOf(bannerWeb).lastLoadDataWithBaseURL != null }
        finishPageLoad(bannerWeb)
        host(15000) { WebViewRegistry.getView("unit-native:c2_k1") != null }
        finishPageLoad(WebViewRegistry.getView("unit-native:c2_k1")!!)
        repeat(20) { activity.window.decorView.requestLayout(); host(100) }
        shadowOf(bannerWeb).webViewClient.shouldOverrideUrlLoading(bannerWeb, activity.banner.destinationURL)
        host(2000)
        val base = System.getProperty("adrop.api.base")
        println("stand-in received: " + URL("$base/_events").readText())
    }
}
