/*
 * Drives a zing feed banner and its in-app browser activity under Robolectric, checking listener
 * callbacks, the events and requests StandIn recorded, and the intents that were started. The
 * first test loads the banner, finds its one ZingBannerWebView child and gives it the banner's
 * size by hand so that its visibility check can pass. It then expects a single impression and a
 * single click event, and expects link taps to open AdropZingActivity or an ACTION_VIEW intent
 * depending on isInAppBrowser. The second test starts AdropZingActivity with a destination URL and
 * checks which links stay inside it, back navigation, and closing from JavaScript.
 */
package zingtest

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.zing.ZingBannerWebView
import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.banner.AdropBannerListener
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.ZingFormat
import io.adrop.ads.zing.AdropZingActivity
import io.adrop.ads.zing.AdropZingBanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.StandIn
import testutil.awaitUntil
import testutil.initSdk

@RunWith(RobolectricTestRunner::class)
class ZingTest {

    private val link = "https://advertiser.example/zing-feed"
    private val calls = mutableListOf<String>()

    /**
     * Takes the next started activity off Robolectric's app-wide list and removes it, so each call
     * sees only what was started since the previous call; it returns null when nothing was
     * started.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun loadImpressionAndTapsOpenTheLinkInAppOrOutsideAsTheFlagSays() {
        initSdk()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val banner = AdropZingBanner(host, ZingFormat.FEED)
        banner.isInAppBrowser = true
        banner.listener = object : AdropBannerListener {
            override fun onAdReceived(banner: AdropBanner) { calls += "received ${banner.creativeId}" }
            override fun onAdClicked(banner: AdropBanner) { calls += "click" }
            override fun onAdImpression(banner: AdropBanner) { calls += "impression" }
            override fun onAdFailedToReceive(banner: AdropBanner, errorCode: AdropErrorCode) { calls += "failed $errorCode" }
        }
        host.setContentView(banner)
        // The banner creates its WebView itself; single() fails the test unless there is exactly
        // one such child.
        val web = (0 until banner.childCount).map { banner.getChildAt(it) }.filterIsInstance<ZingBannerWebView>().single()
        val before = StandIn.events()

        banner.load()
        // Loading is asynchronous and the creative's HTML reaches the WebView through
        // loadDataWithBaseURL, so the test idles until the shadow records that call.
        awaitUntil { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertEquals(listOf("received k1"), calls)
        assertEquals("AD_TRY@zing", StandIn.awaitEvents("AD_TRY", 1, before).single().second)
        // The FEED format travels as the unit field of the RequestZing input.
        assertEquals("FEED", StandIn.requests().last { it.optString("operationName") == "RequestZing" }.getJSONObject("input").getString("unit"))
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("<a href=\"$link\">"))
        // Robolectric runs no page callbacks on its own, so this fires the page-finished ones by
        // hand.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()

        // the host's part: Robolectric's WebView takes no size from layout, Android's fills the banner
        web.right = banner.width
        web.bottom = banner.height
        // shown in full for 500 ms: one impression, however often the layout runs
        awaitUntil { web.viewTreeObserver.dispatchOnGlobalLayout(); "impression" in calls }
        assertEquals("FEED:z1_k1@zing", StandIn.awaitEvents("AD_IMPR", 1, before).single().second)
        // Three more layouts spaced 600 ms apart each pass the 500 ms window, so a banner that
        // logged an impression on every visible stretch would add more; the idle afterwards runs
        // any posted work before the counts are checked.
        repeat(3) { web.viewTreeObserver.dispatchOnGlobalLayout(); Thread.sleep(600) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("received k1", "impression"), calls)
        assertEquals(1, StandIn.events().drop(before.size).count { it.first == "AD_IMPR" })

        // a tap on the creative's link, with and without the in-app browser
        val client = shadowOf(web).webViewClient
        // A true result means the WebView does not load the link itself and the banner has started
        // an activity instead.
        assertTrue(client.shouldOverrideUrlLoading(web, link))
        val inApp = started()
        assertEquals(AdropZingActivity::class.java.name, inApp.component?.className)
        assertEquals(link, inApp.getStringExtra("ADROP_ZING_DESTINATION_URL"))

        // The flag is read at tap time, so changing it on the same banner changes where the next
        // tap goes.
        banner.isInAppBrowser = false
        client.shouldOverrideUrlLoading(web, link)
        val outside = started()
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals(link, outside.dataString)
        // With no component the intent is implicit, and the system chooses the app that views the
        // link.
        assertNull(outside.component)

        // Both taps reach the listener, yet StandIn must log only one AD_CLICK; the 500 ms sleep
        // gives a late second event time to arrive before the count.
        awaitUntil { calls.count { it == "click" } == 2 }
        assertEquals("FEED:z1_k1@zing", StandIn.awaitEvents("AD_CLICK", 1, before).single().second)
        Thread.sleep(500)
        assertEquals(1, StandIn.events().drop(before.size).count { it.first == "AD_CLICK" })
    }

    /**
     * A minimal main-frame GET with a user gesture, so that the request-taking overload of
     * shouldOverrideUrlLoading is the one used.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun theBrowserKeepsDestinationLinksGoesBackFirstAndClosesFromJavaScript() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AdropZingActivity::class.java)
            .putExtra("ADROP_ZING_DESTINATION_URL", link)
        val activity = Robolectric.buildActivity(AdropZingActivity::class.java, intent).setup().get()
        val web: WebView = activity.webView
        assertEquals(link, shadowOf(web).lastLoadedUrl)

        val client = shadowOf(web).webViewClient
        // A URL under the destination link stays in the browser: the call returns false and
        // nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(web, request("$link/page-2?x=1")))
        assertNull(started())
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://elsewhere.example/")))
        val outside = started()
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("https://elsewhere.example/", outside.dataString)
        // a link that no installed app opens is dropped, and the browser stays
        shadowOf(activity.application).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(web, request("no-such-app://open")))
        assertFalse(activity.isFinishing)

        // Two history entries let the WebView go back, so the back press navigates instead of
        // finishing the activity.
        shadowOf(web).pushEntryToHistory("$link/page-2")
        shadowOf(web).pushEntryToHistory("$link/page-3")
        activity.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)

        // the page calls Android.close()
        val js = shadowOf(web).getJavascriptInterface("Android")
        // The method is found by reflection; the annotation check matters because WebView exposes
        // only annotated methods to page JavaScript.
        val close = js.javaClass.getMethod("close")
        assertTrue(close.isAnnotationPresent(JavascriptInterface::class.java))
        close.invoke(js)
        assertTrue(activity.isFinishing)
    }
}
