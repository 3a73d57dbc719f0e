/*
 * Tests AdropMetrics user properties and custom events as they reach StandIn. It checks that
 * writes are debounced into one SET_PROPERTY event, that values outside the limits are dropped,
 * and that a repeated event within 2 seconds is sent once. It also checks that moving to the
 * background flushes properties only when an upload is pending. The pending state lives in
 * preferences under CUSTOM_PROPERTY and CUSTOM_PROPERTY_REQUEST_AT, which the tests write
 * directly.
 */
package metricstest

import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import app.prefs.PrefsStore
import io.adrop.ads.metrics.AdropEventParam
import io.adrop.ads.metrics.AdropMetrics
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.StandIn
import testutil.initSdk

@RunWith(RobolectricTestRunner::class)
class MetricsTest {

    /**
     * Runs ms / 50 passes of 50 ms each, so 1500 gives 30 passes and any value under 50 gives
     * none.
     */
    private fun idle(ms: Long) = repeat((ms / 50).toInt()) {
        shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
    }

    @Test
    fun aPropertyReachesTheServerAsSetPropertyAfterTheDebounce() {
        initSdk()
        val before = StandIn.events()
        AdropMetrics.setProperty("tier", "gold")
        AdropMetrics.setProperty("visits", 3)
        // Two writes in quick succession must arrive as a single SET_PROPERTY event holding both
        // keys.
        val sent = StandIn.awaitEvents("SET_PROPERTY", 1, before)
        // Idles a further 1.5 s to confirm that no second event follows.
        idle(1500)
        assertEquals(1, StandIn.events().drop(before.size).count { it.first == "SET_PROPERTY" })
        val props = JSONObject(sent.single().second)
        assertEquals("gold", props.getString("tier"))
        assertEquals(3, props.getInt("visits"))
        // The properties kept locally match exactly what was sent.
        assertEquals(props.toString(), AdropMetrics.properties.toString())
    }

    @Test
    fun propertiesOutsideTheLimitsAreDropped() {
        val app = initSdk()
        // A 65-character key, a 257-character value, 2^53 and a list are all dropped, while 2^53 −
        // 1 on the next line is kept.
        AdropMetrics.setProperty("k".repeat(65), "v")
        AdropMetrics.setProperty("long", "v".repeat(257))
        AdropMetrics.setProperty("big", 9007199254740992L)
        AdropMetrics.setProperty("list", listOf(1))
        AdropMetrics.setProperty("kept", 9007199254740991L)
        idle(300)
        assertEquals("{\"kept\":9007199254740991}", AdropMetrics.properties.toString())
        // With 256 properties already stored, one more key is not added.
        val full = JSONObject().apply { for (i in 0 until 256) put("p$i", i) }
        PrefsStore(app).putString("CUSTOM_PROPERTY", full.toString())
        AdropMetrics.setProperty("one-more", 1)
        idle(300)
        assertFalse(AdropMetrics.properties.has("one-more"))
    }

    @Test
    fun anEventIsSentOnceForTwoCallsWithin2Seconds() {
        initSdk()
        val before = StandIn.events()
        // The 2^53 parameter is dropped, so the sent payload holds only item and price.
        val params = AdropEventParam.Builder().putString("item", "hat").putLong("price", 30).putLong("huge", 9007199254740992L).build()
        AdropMetrics.logEvent("purchase", params)
        AdropMetrics.logEvent("purchase", params)
        val sent = StandIn.awaitEvents("purchase", 1, before)
        idle(500)
        assertEquals(1, StandIn.events().drop(before.size).count { it.first == "purchase" })
        // Both sides go through JSONObject, so the comparison does not depend on formatting.
        assertEquals(JSONObject("{\"item\":\"hat\",\"price\":30}").toString(), JSONObject(sent.single().second).toString())
    }

    @Test
    fun goingToTheBackgroundFlushesOnlyAPendingUpload() {
        // Runs the androidx.startup InitializationProvider so initializers registered through it
        // are in place before the activity lifecycle is driven.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val app = initSdk()
        val prefs = PrefsStore(app).prefs
        val before = StandIn.events()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // Pausing and stopping the only activity puts the app in the background.
        activity.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idle(2000)
        // Nothing was pending, so the background transition sends no properties.
        assertTrue(StandIn.events().drop(before.size).none { it.first == "SET_PROPERTY" })

        // A non-zero CUSTOM_PROPERTY_REQUEST_AT marks an upload as pending.
        prefs.edit().putString("CUSTOM_PROPERTY", "{\"a\":1}").putLong("CUSTOM_PROPERTY_REQUEST_AT", 1L).commit()
        val again = Robolectric.buildActivity(Activity::class.java).setup()
        again.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val sent = StandIn.awaitEvents("SET_PROPERTY", 1, before)
        assertEquals("{\"a\":1}", sent.single().second)
        // Once the upload has been sent, the request time is reset to 0.
        testutil.awaitUntil { prefs.getLong("CUSTOM_PROPERTY_REQUEST_AT", 0) == 0L }
    }
}
