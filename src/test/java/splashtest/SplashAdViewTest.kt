/*
 * Loads a splash ad view for a given unit into a bare Robolectric activity and records each
 * listener callback as a string in calls, so the tests can check the order of callbacks. load sets
 * up the SDK, attaches the view and waits, idling the main looper, until a close callback arrives,
 * so every assertion afterwards sees the whole sequence. With unit-splash the view must show an
 * image, report its ids and log one AD_IMPR event; with unit-none it must fail with no fill and
 * then close without an impression.
 */
package splashtest

import android.app.Activity
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.splash.AdropSplashAdView
import io.adrop.ads.splash.AdropSplashAdViewListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testutil.StandIn
import testutil.awaitUntil
import testutil.initSdk

/** The splash ad view, shown full screen in an app's activity. */
@RunWith(RobolectricTestRunner::class)
class SplashAdViewTest {

    /**
     * JUnit builds a new test object for each test, so this list starts empty in both tests.
     */
    private val calls = mutableListOf<String>()

    private fun load(unitId: String): AdropSplashAdView {
        initSdk()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = AdropSplashAdView(host, unitId, 3000)
        view.listener = object : AdropSplashAdViewListener {
            override fun onAdReceived(ad: AdropSplashAdView) { calls += "received" }
            override fun onAdFailedToReceive(ad: AdropSplashAdView, errorCode: AdropErrorCode) { calls += "failed $errorCode" }
            override fun onAdImpression(ad: AdropSplashAdView) { calls += "impression" }
            override fun onAdClose(ad: AdropSplashAdView, impressed: Boolean) { calls += "close $impressed" }
        }
        host.setContentView(view)
        view.load()
        // Close is the last callback in both tested outcomes, so waiting for it means the sequence
        // is complete; awaitUntil fails after its 15 s default.
        awaitUntil { calls.any { it.startsWith("close") } }
        return view
    }

    @Test
    fun loadShowsImageLogsImpressionAndCloses() {
        // StandIn's event list is shared across tests, so this snapshot lets awaitEvents count
        // only the events that arrive after it.
        val before = StandIn.events()
        val view = load("unit-splash")
        assertEquals(listOf("received", "impression", "close true"), calls)
        assertNotNull(view.drawable)
        assertTrue(view.isClosed)
        assertEquals("unit-splash:c4_k1", view.txId)
        assertEquals("k1", view.creativeId)
        assertEquals("unit-splash:c4_k1@unit-splash", StandIn.awaitEvents("AD_IMPR", 1, before).single().second)
    }

    @Test
    fun noFillFailsThenCloses() {
        load("unit-none")
        assertEquals(listOf("failed ${AdropErrorCode.ERROR_CODE_AD_NO_FILL}", "close false"), calls)
    }
}
