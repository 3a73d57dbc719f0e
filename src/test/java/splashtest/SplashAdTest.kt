package splashtest

import android.app.Activity
import android.widget.ImageView
import ads.splash.SplashAdCache
import io.adrop.ads.R
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.splash.AdropSplashAd
import io.adrop.ads.splash.AdropSplashAdActivity
import io.adrop.ads.splash.AdropSplashAdListener
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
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
import util.singleton.AdropSdk

/** The app's next activity, named by its adrop_splash_ad_next_activity (src/test/res). */
class NextActivity : Activity()

/** The splash screen ad: the app's launcher AdropSplashAdActivity with unit-splash (src/test/res). */
@RunWith(RobolectricTestRunner::class)
class SplashAdTest {

    private val unit = "unit-splash"
    private val calls = mutableListOf<String>()
    private var receivedCreativeId = ""

    private fun listen() = AdropSplashAd(RuntimeEnvironment.getApplication()).apply {
        splashAdListener = object : AdropSplashAdListener {
            override fun onAdReceived(ad: AdropSplashAd) { calls += "received"; receivedCreativeId = ad.creativeId }
            override fun onAdFailedToReceive(ad: AdropSplashAd, errorCode: AdropErrorCode) { calls += "failed $errorCode" }
            override fun onAdImpression(ad: AdropSplashAd) { calls += "impression" }
            override fun onAdClose(ad: AdropSplashAd, impressed: Boolean) { calls += "close $impressed" }
        }
    }

    private fun launch() = Robolectric.buildActivity(AdropSplashAdActivity::class.java).setup().get()

    /** The activity started since the last call (Robolectric keeps one app-wide list). */
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /** Runs until the activity has started the next one; asserts it is the app's next activity. */
    private fun finishes(a: Activity) {
        var next: String? = null
        // Polls until the splash activity has started another activity.
        awaitUntil { next = next(a); next != null }
        assertEquals(NextActivity::class.java.name, next)
        assertTrue(a.isFinishing)
    }

    /** The ad requests the stand-in has received so far. */
    private fun lookups() = StandIn.requests().count { it.optString("operationName") == "RequestAds" }

    /**
     * The ad counts as shown once its image view has a drawable.
     */
    private fun shown(a: Activity) = a.findViewById<ImageView>(R.id.adrop_splash_ad_image)!!.drawable != null

    @Test
    fun coldStartFetchesShowsLogsImpressionAndStartsNextActivity() {
        initSdk()
        listen()
        val before = StandIn.events()
        val lookupsBefore = lookups()
        val a = launch()
        finishes(a)
        assertTrue(shown(a))
        // "close true" means the ad was impressed before closing.
        assertEquals(listOf("received", "impression", "close true"), calls)
        assertEquals("k1", receivedCreativeId)
        // the one fetch also saves the next launch's ads; the attempt is logged once
        awaitUntil { !SplashAdCache(a, unit).isCacheExpired() }
        assertEquals(listOf("AD_TRY@$unit"), StandIn.awaitEvents("AD_TRY", 1, before).map { it.second })
        // One request serves this launch and also fills the cache for the next launch.
        assertEquals(lookupsBefore + 1, lookups())
        assertEquals("$unit:c4_k1@$unit", StandIn.awaitEvents("AD_IMPR", 1, before).single().second)
    }

    @Test
    fun savedCacheIsShownAtOnce() {
        val app = initSdk()
        // This first launch only fills the cache that the rest of the test relies on.
        finishes(launch())
        // the first launch saved the next launch's ads and their images
        awaitUntil { !SplashAdCache(app, unit).isCacheExpired() }
        listen()
        val before = StandIn.events()
        val a = launch()
        // With a saved cache, "received" is already in by the end of setup, with nothing awaited.
        assertEquals(listOf("received"), calls)
        assertTrue(shown(a))
        finishes(a)
        assertEquals(listOf("received", "impression", "close true"), calls)
        assertEquals("$unit:c4_k1@$unit", StandIn.awaitEvents("AD_IMPR", 1, before).single().second)
    }

    @Test
    fun liveUnitInProductionHasNoAdAndGoesOnAtOnce() {
        initSdk(production = true)
        listen()
        val a = launch()
        // With no ad, the next activity has started already when setup returns, without any wait.
        assertEquals(NextActivity::class.java.name, next(a))
        assertEquals(listOf("failed ${AdropErrorCode.ERROR_CODE_AD_NO_FILL}", "close false"), calls)
    }

    /** The request timeout (100 and 9000 in values-mcc001/-mcc002) is clamped to 500..3000 ms. */
    @Test
    fun requestTimeoutIsClamped() {
        initSdk()
        listen()
        val before = StandIn.events()
        val lookupsBefore = lookups()
        // the host's network is slow: the SDK's background work waits until the end
        val gate = CountDownLatch(1)
        // While this job is blocked on the gate, the SDK's background work is held back, so each
        // launch can only end by its timeout.
        AdropSdk.getInstance().launcher().launch { gate.await() }
        try {
            // mcc001's 100 ms is raised to 500, so the launch takes at least 500 ms. mcc002's 9000
            // ms is cut to 3000, so the launch takes 3000 ms or more but stays well under 9000.
            for ((qualifiers, range) in listOf("mcc001" to 500L..Long.MAX_VALUE, "mcc002" to 3000L..8000L)) {
                // Selects the values-mcc001 or values-mcc002 resources, and with them the timeout.
                RuntimeEnvironment.setQualifiers(qualifiers)
                calls.clear()
                val start = System.currentTimeMillis()
                finishes(launch())
                val elapsed = System.currentTimeMillis() - start
                assertTrue("$qualifiers: $elapsed ms", elapsed in range)
                assertEquals(listOf("failed ${AdropErrorCode.ERROR_CODE_AD_NO_FILL}", "close false"), calls)
            }
        } finally {
            // Opens the gate even when an assertion fails, so later tests' SDK work is not held
            // back.
            gate.countDown()
        }
        // the two launches' held-back attempts and fetches reach the server in this test, not in the next
        StandIn.awaitEvents("AD_TRY", 2, before)
        awaitUntil { lookups() >= lookupsBefore + 2 }
    }
}
