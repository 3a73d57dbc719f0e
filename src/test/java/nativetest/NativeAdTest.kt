/*
 * Tests the native ad: loading its fields, binding it into an AdropNativeAdView, the single
 * impression, tap handling and teardown. The nativeAd() helper fires the page-load callbacks on
 * the ad's loader web view up front, standing in for the host, so load() can complete. Bound views
 * receive synthetic ACTION_UP events at chosen x positions to test what counts as a tap inside a
 * view. WebViewRegistry entries are keyed by transaction id and cleared in setUp.
 */
package nativetest

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.webclient.WebViewRegistry
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.nativeAd.AdropMediaView
import io.adrop.ads.nativeAd.AdropNativeAd
import io.adrop.ads.nativeAd.AdropNativeAdListener
import io.adrop.ads.nativeAd.AdropNativeAdView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.StandIn
import testutil.awaitUntil
import testutil.initSdk

@RunWith(RobolectricTestRunner::class)
class NativeAdTest {

    private val unit = "unit-native"
    /**
     * The transaction id joins the unit to creative k1; events carry it as "<txId>@<unit>".
     */
    private val txId = "unit-native:c2_k1"
    private val link = "https://advertiser.example/native"
    private val calls = mutableListOf<String>()
    private lateinit var host: Activity

    private val listener = object : AdropNativeAdListener {
        override fun onAdReceived(ad: AdropNativeAd) { calls += "received" }
        override fun onAdClick(ad: AdropNativeAd) { calls += "click" }
        override fun onAdFailedToReceive(ad: AdropNativeAd, errorCode: AdropErrorCode) { calls += "failed $errorCode" }
    }

    @Before
    fun setUp() {
        initSdk()
        // WebViewRegistry is reached statically, so any view left under this id by an earlier test
        // is destroyed first.
        WebViewRegistry.destroyView(txId)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** An ad of the unit; the host's part: its page finishes loading when the SDK loads it. */
    private fun nativeAd(unitId: String = unit, finishes: Boolean = true) = AdropNativeAd(host, unitId).apply {
        listener = this@NativeAdTest.listener
        // Fired before load() so the page counts as loaded as soon as the SDK loads it. With
        // finishes = false the page never completes.
        if (finishes) shadowOf(adLoader).performSuccessfulPageLoadClientCallbacks()
    }

    /**
     * Returns the ad after the first listener callback, whether it succeeded or failed.
     */
    private fun load() = nativeAd().apply { load(); awaitUntil { calls.isNotEmpty() } }

    /**
     * Sends only an ACTION_UP at (x, 5) in the view's own coordinates; a point outside the view's
     * width falls outside it.
     */
    private fun up(v: View, x: Float) =
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5f, 0))

    /**
     * Takes the next started activity off the queue, so each call consumes one and returns null
     * once none are left.
     */
    private fun opened() = shadowOf(host).nextStartedActivity?.dataString

    @Test
    fun loadBindImpressionAndClick() {
        val before = StandIn.events()
        val ad = load()
        assertEquals(listOf("received"), calls)
        assertEquals("AD_TRY@$unit", StandIn.awaitEvents("AD_TRY", 1, before).first().second)
        assertEquals("Stub headline", ad.headline)
        assertEquals("Stub body text", ad.body)
        assertEquals("Stub Advertiser", ad.advertiser)
        assertEquals("Learn more", ad.callToAction)
        assertEquals(link, ad.destinationURL)
        assertEquals("k1", ad.creativeId)
        assertEquals("gold", ad.accountTag.getString("tier"))
        assertEquals("light", ad.creativeTag.getString("theme"))
        assertEquals("9.99", ad.extra.getString("price"))
        assertEquals("Stub Profile", ad.profile.displayName)

        // Stacked vertically: icon 40×40, headline 200×40, then a 300×200 media view.
        val view = AdropNativeAdView(host, null)
        val icon = ImageView(host)
        val headline = TextView(host)
        val media = AdropMediaView(host, null)
        view.addView(LinearLayout(host).apply {
            orientation = LinearLayout.VERTICAL
            addView(icon, 40, 40); addView(headline, 200, 40); addView(media, 300, 200)
        })
        view.setIconView(icon)
        view.setHeadLineView(headline)
        view.setMediaView(media)
        host.setContentView(view)
        view.setNativeAd(ad)
        // The media view hosts the registry's web view for this transaction.
        assertSame(WebViewRegistry.getView(txId), media.getChildAt(0))
        // The icon bitmap is set asynchronously, so the test waits for it.
        awaitUntil { (icon.drawable as? BitmapDrawable)?.bitmap != null }

        // shown in full: one impression after 500 ms, however often the layout runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("$txId@$unit", StandIn.awaitEvents("AD_IMPR", 1, before).single().second)
        // Three more layout passes, each with real sleeps, must not log a second impression.
        repeat(3) { view.requestLayout(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(300) }
        assertEquals(1, StandIn.events().drop(before.size).count { it.first == "AD_IMPR" })

        // A tap at x = 5 is inside the 200-wide headline, and with no listener of its own the link
        // opens.
        up(headline, 5f)
        assertEquals("$txId@$unit", StandIn.awaitEvents("AD_CLICK", 1, before).single().second)
        assertEquals(listOf("received", "click"), calls)
        assertEquals(link, opened())
        // Only one activity was started for the click.
        assertNull(opened())

        view.destroy()
        ad.destroy()
        // Draining the looper lets the teardown remove the web view from the registry.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(WebViewRegistry.getView(txId))
        assertEquals(true, ad.isDestroyed)
    }

    /**
     * A load while loading fails with AD_LOADING, and a load after success fails with
     * AD_LOAD_DUPLICATED; the first load still succeeds.
     */
    @Test
    fun aSecondLoadIsRefusedWhileLoadingAndOnceLoaded() {
        val ad = nativeAd()
        ad.load()
        ad.load()
        awaitUntil { "received" in calls }
        ad.load()
        assertEquals(listOf("failed ERROR_CODE_AD_LOADING", "received", "failed ERROR_CODE_AD_LOAD_DUPLICATED"), calls)
    }

    @Test
    fun aBannerAdOrAPageThatNeverFinishesIsNotReceived() {
        // The banner unit has no native creative, so the load ends with no fill and isLoaded stays
        // false.
        val banner = nativeAd("unit-banner").apply { load() }
        awaitUntil { calls.isNotEmpty() }
        assertFalse(banner.isLoaded)

        val ad = nativeAd(finishes = false).apply { load() }
        awaitUntil { WebViewRegistry.getView(txId) != null }
        val web = ad.adLoader
        // The page starts but never finishes; after 5 s of looper time the load fails with
        // ERROR_CODE_NETWORK.
        shadowOf(web).webViewClient.onPageStarted(web, null, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf("failed ERROR_CODE_AD_NO_FILL", "failed ERROR_CODE_NETWORK"), calls)
        assertFalse(ad.isLoaded)
    }

    @Test
    fun aTapCountsOnlyInsideAndOpensTheLinkOnlyWithoutAListener() {
        val before = StandIn.events()
        val ad = load()
        val view = AdropNativeAdView(host, null)
        val icon = ImageView(host)
        val headline = TextView(host)
        val name = TextView(host)
        view.addView(LinearLayout(host).apply { addView(icon, 40, 40); addView(headline, 40, 40); addView(name, 40, 40) })
        var own = 0
        view.setIconView(icon)
        view.setHeadLineView(headline) { own++ }
        view.setProfileNameView(name)
        // laid out but not shown, so no impression is logged
        view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 120, 40)
        view.setNativeAd(ad)

        up(icon, 60f)
        // Taps outside a view's bounds are ignored: no callback and no activity.
        up(headline, 60f)
        assertEquals(listOf("received"), calls)
        assertNull(opened())

        // The headline has its own click handler, so the handler runs and the listener hears the
        // click, but no link opens.
        up(headline, 5f)
        assertEquals(1, own)
        assertEquals(listOf("received", "click"), calls)
        assertNull(opened())

        up(icon, 5f)
        // The icon has no handler of its own, so its tap opens the ad link.
        assertEquals(link, opened())
        up(name, 5f)
        // The profile name view opens the profile link instead of the ad link.
        assertEquals("https://advertiser.example/profile", opened())
        assertEquals("$txId@$unit", StandIn.awaitEvents("AD_CLICK", 1, before).first().second)
    }
}
