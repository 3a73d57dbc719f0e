/*
 * Tests the banner ad under Robolectric, from load through impression, click, reload and failure.
 * Each test first initialises the SDK, waits for the remote config, then builds a fresh activity
 * to host the banner. The banner() helper attaches a listener that appends each callback to calls
 * as a string, so tests can assert on callback order. Events logged to StandIn are compared
 * against a snapshot taken before the action, which leaves out anything an earlier step logged.
 * The impression timer only advances on layout passes, so the tests keep requesting layout while
 * draining the main looper until it fires.
 */
package bannertest

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.webkit.WebView
import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.banner.AdropBannerListener
import io.adrop.ads.model.AdropErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testutil.StandIn
import testutil.awaitUntil
import testutil.initSdk
import util.singleton.AdropSdk

@RunWith(RobolectricTestRunner::class)
class BannerTest {

    /**
     * The creative served for unit-banner is expected to carry this link both as an anchor in its
     * HTML and as destinationURL.
     */
    private val link = "https://advertiser.example/banner"
    /**
     * JUnit 4 creates a new instance for each test method, so this list starts empty in every
     * test.
     */
    private val calls = mutableListOf<String>()
    private lateinit var controller: ActivityController<Activity>
    /**
     * Read from the controller on every access, so after a configuration change it returns
     * whatever activity the controller now holds.
     */
    private val host: Activity get() = controller.get()

    @Before
    fun setUp() {
        initSdk()
        // Blocks until the config store has a non-empty display tag macro, so every test starts
        // after the remote config has arrived.
        awaitUntil { AdropSdk.getInstance().configStore().displayTagMacro.isNotEmpty() }
        controller = Robolectric.buildActivity(Activity::class.java).setup()
    }

    private fun banner(unitId: String) = AdropBanner(host, unitId).apply {
        listener = object : AdropBannerListener {
            override fun onAdReceived(banner: AdropBanner) { calls += "received" }
            override fun onAdClicked(banner: AdropBanner) { calls += "click" }
            override fun onAdImpression(banner: AdropBanner) { calls += "impression" }
            override fun onAdFailedToReceive(banner: AdropBanner, errorCode: AdropErrorCode) { calls += "failed $errorCode" }
        }
    }

    /**
     * Counts only events logged after the snapshot by dropping its first before.size entries. For
     * example, with 5 events in the snapshot and 7 now, only the last 2 are checked.
     */
    private fun count(method: String, before: List<Pair<String, String>>) =
        StandIn.events().drop(before.size).count { it.first == method }

    /** Shown for [ms] with layout passes: the impression timer (500 ms) may fire. */
    private fun show(b: View, ms: Long) {
        // Runs on wall-clock time: each 50 ms tick forces a layout and drains the main looper, so
        // a 700 ms call gives roughly 14 passes.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { b.requestLayout(); shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    }

    /**
     * Follows one banner from load to destroy, checking the listener, the rendered HTML and the
     * AD_TRY, AD_IMPR and AD_CLICK events.
     */
    @Test
    fun loadRenderImpressionAndClick() {
        val banner = banner("unit-banner")
        host.setContentView(banner)
        // The web view is already the banner's first child before load() is called.
        val web = banner.getChildAt(0) as WebView
        val before = StandIn.events()

        banner.load()
        // Waits for both the HTML load into the web view and the first listener callback.
        awaitUntil { shadowOf(web).lastLoadDataWithBaseURL != null && calls.isNotEmpty() }
        assertEquals(listOf("received"), calls)
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        assertTrue(html.startsWith("<!DOCTYPE html>") && html.contains("<script>") && html.contains("<a href=\"$link\">"))
        // The AD_TRY payload is "AD_TRY@" followed by the unit id.
        assertEquals("AD_TRY@unit-banner", StandIn.awaitEvents("AD_TRY", 1, before).single().second)
        assertEquals("k1", banner.creativeId)
        assertEquals(link, banner.destinationURL)
        // The shadow web view never finishes loading by itself, so its client callbacks are fired
        // here by hand.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()

        // shown over half for 500 ms: one impression
        awaitUntil { banner.requestLayout(); "impression" in calls }
        // Impression and click payloads take the form "<unit>:c1_k1@<unit>", which joins the
        // creative id k1 to the unit.
        assertEquals("unit-banner:c1_k1@unit-banner", StandIn.awaitEvents("AD_IMPR", 1, before).single().second)

        // a tap on the creative's link: logged, told, the destination opened
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(link, opened.dataString)
        assertEquals("unit-banner:c1_k1@unit-banner", StandIn.awaitEvents("AD_CLICK", 1, before).single().second)
        awaitUntil { "click" in calls }

        // custom click handling: told, nothing opened
        banner.handleAdClickCustom = true
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link)
        awaitUntil { calls.count { it == "click" } == 2 }
        assertNull(shadowOf(host).nextStartedActivity)

        banner.destroy()
        // destroy() removes the web view from the banner.
        assertEquals(0, banner.childCount)
    }

    /**
     * The banner is hidden and shown three times for longer than the 500 ms timer, then the same
     * creative is loaded again. The listener and StandIn must each still record exactly one
     * impression.
     */
    @Test
    fun oneImpressionPerCreativeHoweverOftenTheTimerFires() {
        val banner = banner("unit-banner")
        host.setContentView(banner)
        val before = StandIn.events()
        banner.load()
        awaitUntil { "received" in calls }
        awaitUntil { banner.requestLayout(); "impression" in calls }

        // hidden and shown again: the timer starts and fires anew each time
        repeat(3) {
            banner.visibility = View.INVISIBLE
            show(banner, 100)
            banner.visibility = View.VISIBLE
            // 700 ms is longer than the 500 ms impression timer, so every cycle gives the timer a
            // chance to fire again.
            show(banner, 700)
        }
        // the same creative loaded again
        banner.load()
        awaitUntil { calls.count { it == "received" } == 2 }
        show(banner, 700)

        assertEquals(1, calls.count { it == "impression" })
        assertEquals(1, count("AD_IMPR", before))
    }

    /**
     * After a rotation, a new banner for the same unit must render the same creative without
     * another RequestAd lookup.
     */
    @Test
    fun aConfigurationChangeKeepsTheCreativeForTheNextLoad() {
        val first = banner("unit-banner")
        host.setContentView(first)
        first.load()
        awaitUntil { "received" in calls }
        // Counts the RequestAd requests made so far; the count must be unchanged after the second
        // load.
        val lookups = StandIn.requests().count { it.optString("operationName") == "RequestAd" }

        // Changes the orientation to landscape through the controller, so host then refers to the
        // activity the controller holds afterwards.
        controller.configurationChange(Configuration(host.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        val again = banner("unit-banner")
        host.setContentView(again)
        again.load()
        awaitUntil { calls.count { it == "received" } == 2 && shadowOf(again.getChildAt(0) as WebView).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(again.getChildAt(0) as WebView).lastLoadDataWithBaseURL.data.contains("<a href=\"$link\">"))
        assertEquals(link, again.destinationURL)
        assertEquals(lookups, StandIn.requests().count { it.optString("operationName") == "RequestAd" })
    }

    @Test
    fun failuresReachTheListener() {
        banner("").load()
        // An empty unit id fails synchronously: the assertion follows load() without any wait.
        assertEquals(listOf("failed ERROR_CODE_INVALID_UNIT"), calls)

        calls.clear()
        // An unknown unit fails later with no fill, hence the wait before the assertion.
        banner("unit-unknown").load()
        awaitUntil { calls.isNotEmpty() }
        assertEquals(listOf("failed ERROR_CODE_AD_NO_FILL"), calls)
    }
}
