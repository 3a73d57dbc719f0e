/*
 * Tests the rewarded ad through its full-screen AdropRewardedAdActivity. loadAndShow() loads the
 * ad, finishes the preloaded page's load standing in for the host, calls show() with a reward
 * callback and builds the activity from the started intent. Taps go through the web view client's
 * shouldOverrideUrlLoading. The reward comes through the JavaScript bridge the page was given, and
 * click reporting is tracked on a RewardedResultReceiver carried in the intent.
 */
package rewardedtest

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import app.rewarded.RewardWebView
import app.rewarded.RewardWebViewCallback
import app.rewarded.RewardedResultReceiver
import app.webclient.WebViewRegistry
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.rewardedAd.AdropRewardedAd
import io.adrop.ads.rewardedAd.AdropRewardedAdActivity
import io.adrop.ads.rewardedAd.AdropRewardedAdListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

@RunWith(RobolectricTestRunner::class)
class RewardedTest {

    private val unit = "unit-rewarded"
    /**
     * Transaction id for creative k5... the unit and creative c5_k1; events carry it as
     * "<txId>@<unit>".
     */
    private val txId = "unit-rewarded:c5_k1"
    private val link = "https://advertiser.example/rewarded"
    private val calls = mutableListOf<String>()
    private val rewards = mutableListOf<Pair<Int, Int>>()
    private lateinit var host: Activity
    // held like an app holds it: the receiver holds the ad only weakly
    private lateinit var ad: AdropRewardedAd

    private val listener = object : AdropRewardedAdListener {
        override fun onAdReceived(ad: AdropRewardedAd) { calls += "received" }
        override fun onAdFailedToReceive(ad: AdropRewardedAd, errorCode: AdropErrorCode) { calls += "failed $errorCode" }
        override fun onAdImpression(ad: AdropRewardedAd) { calls += "impression" }
        override fun onAdClicked(ad: AdropRewardedAd) { calls += "clicked" }
        override fun onAdDidPresentFullScreen(ad: AdropRewardedAd) { calls += "presented" }
        override fun onAdDidDismissFullScreen(ad: AdropRewardedAd) { calls += "dismissed" }
        override fun onAdFailedToShowFullScreen(ad: AdropRewardedAd, errorCode: AdropErrorCode) { calls += "not shown $errorCode" }
    }

    @Before
    fun setUp() {
        initSdk()
        WebViewRegistry.destroyView(txId)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun loadAndShow(): ActivityController<AdropRewardedAdActivity> {
        ad = AdropRewardedAd(host, unit).apply { rewardedAdListener = listener }
        ad.load()
        awaitUntil { WebViewRegistry.getView(txId) != null }
        // the host's part: the preloaded page finishes loading
        val web = page()
        // Finishing the page is what lets the ad be reported as received.
        shadowOf(web).webViewClient.onPageFinished(web, "https://sdk.example")
        awaitUntil { "received" in calls }
        // The reward callback records each (type, amount) pair it is given.
        ad.show(host) { type, amount -> rewards += type to amount }
        val intent = shadowOf(host).nextStartedActivity
        // show() starts AdropRewardedAdActivity by its class name.
        assertEquals(AdropRewardedAdActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(AdropRewardedAdActivity::class.java, intent).setup()
    }

    private fun page() = WebViewRegistry.getView(txId) as RewardWebView

    private fun tap() {
        val web = page()
        // Goes through the page's client as a link tap would, then drains the looper so posted
        // work runs.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loadShowRewardClickAndClose() {
        val before = StandIn.events()
        val shown = loadAndShow()
        // The web view sits two levels below the activity's content view.
        assertEquals(page().parent.parent, shown.get().findViewById<ViewGroup>(android.R.id.content))
        val impr = StandIn.awaitEvents("AD_IMPR", 1, before)
        assertEquals("$txId@$unit", impr.single().second)
        assertEquals(listOf("received", "presented", "impression"), calls)

        // the page asks for its reward through the bridge it was given
        val bridge = shadowOf(page()).getJavascriptInterface("AdropRewarded") as RewardWebViewCallback
        // The page asks for reward type 2 with amount 50, which reaches the show() callback
        // unchanged.
        bridge.reward(2, 50)
        awaitUntil { rewards.isNotEmpty() }
        assertEquals(listOf(2 to 50), rewards)

        tap()
        assertEquals("$txId@$unit", StandIn.awaitEvents("AD_CLICK", 1, before).single().second)
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(link, opened.dataString)

        // the close control, then the host destroys the finished activity
        val root = shown.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        // The second child of the content root is the close control.
        root.getChildAt(1).performClick()
        assertEquals(true, shown.get().isFinishing)
        shown.pause().stop().destroy()
        // dismissed arrives only after the host destroys the activity.
        awaitUntil { "dismissed" in calls }
        assertEquals(listOf("received", "presented", "impression", "clicked", "dismissed"), calls)
        // Closing removes the web view from the registry.
        assertNull(WebViewRegistry.getView(txId))
    }

    @Test
    fun showBeforeLoadFailsToShow() {
        ad = AdropRewardedAd(host, unit).apply { rewardedAdListener = listener }
        ad.show(host) { type, amount -> rewards += type to amount }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("not shown ERROR_CODE_AD_EMPTY"), calls)
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun twoTapsLogOneClick() {
        val before = StandIn.events()
        val shown = loadAndShow()
        // The receiver is passed to the activity under the extra "rewarded_result_receiver".
        val receiver = shown.get().intent.getParcelableExtra<RewardedResultReceiver>("rewarded_result_receiver")!!
        tap()
        // Waits until the first click is recorded so the second tap cannot overlap it.
        awaitUntil { receiver.clickReported }
        tap()
        // About 500 ms of idling gives a second click event time to appear if one were sent.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        assertEquals(1, StandIn.events().drop(before.size).count { it.first == "AD_CLICK" })
        assertEquals(1, calls.count { it == "clicked" })
        // both taps open the link
        assertEquals(link, shadowOf(host).nextStartedActivity.dataString)
        assertEquals(link, shadowOf(host).nextStartedActivity.dataString)
    }
}
