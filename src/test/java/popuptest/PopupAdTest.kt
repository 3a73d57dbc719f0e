/*
 * Tests the popup ad, which pages through two creatives in AdropPopupAdActivity. After load(),
 * finishPages() waits for both web views in the registry and finishes their pages, standing in for
 * the host, until the ad is received. show() only starts the activity; popup() builds it from the
 * started intent, and frames() advances the looper in 50 ms steps, so the timed auto-advance to
 * the next page moves on the fake clock. The tests also cover colour settings, hide-for-today and
 * every show failure.
 */
package popuptest

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.webclient.WebViewRegistry
import io.adrop.ads.R
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.popupAd.AdropPopupAd
import io.adrop.ads.popupAd.AdropPopupAdActivity
import io.adrop.ads.popupAd.AdropPopupAdListener
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testutil.StandIn
import testutil.awaitUntil
import testutil.initSdk

@RunWith(RobolectricTestRunner::class)
class PopupAdTest {

    private val unit = "unit-popup"
    /**
     * Two creatives, k1 and k2, are served for the unit; their transaction ids key the registry
     * and appear in events.
     */
    private val ids = listOf("unit-popup:c3_k1", "unit-popup:c3_k2")
    private val calls = mutableListOf<String>()
    private lateinit var host: Activity

    private val listener = object : AdropPopupAdListener {
        override fun onAdReceived(ad: AdropPopupAd) { calls += "received" }
        override fun onAdFailedToReceive(ad: AdropPopupAd, errorCode: AdropErrorCode) { calls += "failed $errorCode" }
        override fun onAdClicked(ad: AdropPopupAd) { calls += "click" }
        override fun onAdImpression(ad: AdropPopupAd) { calls += "impression" }
        override fun onAdDidPresentFullScreen(ad: AdropPopupAd) { calls += "present" }
        override fun onAdDidDismissFullScreen(ad: AdropPopupAd) { calls += "dismiss" }
        override fun onAdFailedToShowFullScreen(ad: AdropPopupAd, errorCode: AdropErrorCode) { calls += "show failed $errorCode" }
    }

    @Before
    fun setUp() {
        initSdk()
        ids.forEach { WebViewRegistry.destroyView(it) }
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun newAd() = AdropPopupAd(host, unit).apply { popupAdListener = listener }

    /** The host's part of a load: each creative's page finishes loading. */
    private fun finishPages() {
        awaitUntil { ids.all { WebViewRegistry.getView(it) != null } }
        // Each creative's page must finish before the ad is reported as received.
        ids.map { WebViewRegistry.getView(it)!! }.forEach { shadowOf(it).webViewClient.onPageFinished(it, null) }
        awaitUntil { "received" in calls }
    }

    /** show() started the popup activity; the host runs it. */
    private fun popup(): ActivityController<AdropPopupAdActivity> =
        Robolectric.buildActivity(AdropPopupAdActivity::class.java, shadowOf(host).nextStartedActivity).setup()

    /**
     * Each check first advances the main looper by 50 ms, so delays such as the 3 s page change
     * run on the fake clock.
     */
    private fun frames(done: () -> Boolean) = awaitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done()
    }

    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    /**
     * Taps at (20, 20) in the view's own coordinates.
     */
    private fun tap(v: View, action: Int) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20f, 20f, 0))

    @Test
    fun loadShowPagesClickAndClose() {
        val before = StandIn.events()
        val ad = newAd().apply { closeTextColor = Color.RED; hideForTodayTextColor = Color.BLUE; backgroundColor = Color.GREEN }
        ad.load()
        finishPages()
        assertEquals("AD_TRY@$unit", StandIn.awaitEvents("AD_TRY", 1, before).single().second)
        assertEquals(listOf("k1", "k2"), ad.creativeIds)

        ad.show(host)
        val controller = popup()
        val activity = controller.get()
        val text = { id: Int -> activity.view<TextView>(id).text.toString() }
        // The counter reads "1" of "2".
        assertEquals("1" to "2", text(R.id.adrop_popup_ad_current) to text(R.id.adrop_popup_ad_count))
        assertEquals(Color.RED, activity.view<TextView>(R.id.adrop_popup_ad_close).currentTextColor)
        assertEquals(Color.BLUE, activity.view<TextView>(R.id.adrop_popup_ad_hide_for_today).currentTextColor)
        assertEquals(Color.GREEN, (activity.view<View>(R.id.adrop_popup_ad_buttons).background as ColorDrawable).color)
        val pager = activity.view<RecyclerView>(R.id.adrop_popup_ad_recycler_view)
        // The recycler binds pages asynchronously, so the test waits for position 0.
        frames { pager.findViewHolderForAdapterPosition(0) != null }
        val page = { p: Int -> pager.findViewHolderForAdapterPosition(p)!!.itemView as ViewGroup }
        assertSame(WebViewRegistry.getView(ids[0]), page(0).getChildAt(0))
        assertEquals("${ids[0]}@$unit", StandIn.awaitEvents("AD_IMPR", 1, before).single().second)

        // the next page comes by itself after 3 s, with its impression; a tap on it (before the
        // next scroll) opens its link
        frames { text(R.id.adrop_popup_ad_current) == "2" }
        assertSame(WebViewRegistry.getView(ids[1]), page(1).getChildAt(0))
        // Robolectric's web view has no size, so the tap is delivered to it directly
        tap(page(1).getChildAt(0), MotionEvent.ACTION_DOWN)
        tap(page(1).getChildAt(0), MotionEvent.ACTION_UP)
        assertEquals("https://advertiser.example/popup2", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(listOf(ids[0], ids[1]).map { "$it@$unit" }, StandIn.awaitEvents("AD_IMPR", 2, before).map { it.second })
        assertEquals("${ids[1]}@$unit", StandIn.awaitEvents("AD_CLICK", 1, before).single().second)
        assertEquals("https://advertiser.example/popup2", ad.destinationURL)

        activity.view<View>(R.id.adrop_popup_ad_close).performClick()
        controller.pause().stop().destroy()
        // Each page logged one impression; the close button then dismisses the popup.
        assertEquals(listOf("received", "present", "impression", "impression", "click", "dismiss"), calls)

        ad.destroy()
        // Draining the looper lets destroy() remove the web views from the registry.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(WebViewRegistry.getView(ids[0]))
    }

    @Test
    fun hiddenForTodayTheUnitIsNotLoadedAgain() {
        val ad = newAd()
        ad.load()
        finishPages()
        ad.show(host)
        val activity = popup().get()
        // Hide for today closes the popup, after which a new ad for the same unit fails to load
        // with AD_HIDE_FOR_TODAY.
        activity.view<View>(R.id.adrop_popup_ad_hide_for_today).performClick()
        assertEquals(true, activity.isFinishing)

        calls.clear()
        newAd().load()
        awaitUntil { calls.isNotEmpty() }
        assertEquals(listOf("failed ERROR_CODE_AD_HIDE_FOR_TODAY"), calls)
    }

    @Test
    fun showFailsWhenEmptyLoadingLandscapeOrShown() {
        val ad = newAd()
        // Each show() is in a different state: before load (AD_EMPTY), during load (AD_LOADING),
        // in landscape, in portrait (which succeeds) and once already shown (AD_SHOWN).
        ad.show(host)
        ad.load()
        ad.show(host)
        finishPages()
        // The qualifier applies to the activity built next, so show() sees a landscape activity.
        RuntimeEnvironment.setQualifiers("+land")
        ad.show(Robolectric.buildActivity(Activity::class.java).setup().get())
        RuntimeEnvironment.setQualifiers("+port")
        ad.show(host)
        assertEquals(AdropPopupAdActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        ad.show(host)
        val failed = listOf("AD_EMPTY", "AD_LOADING", "LANDSCAPE_UNSUPPORTED", "AD_SHOWN").map { "show failed ERROR_CODE_$it" }
        // received arrives between the two early failures and the two later ones.
        assertEquals(failed.take(2) + "received" + failed.drop(2), calls)
    }
}
