package io.adrop.ads.popupAd

import adrop.popup.ActivityHolder
import adrop.popup.AdClickedAction
import adrop.popup.AdropPopupAdImpl
import adrop.popup.AutoScrollTask
import adrop.popup.DismissPopupAction
import adrop.popup.NeverShowAgainTodayAction
import adrop.popup.PageIndicatorScrollListener
import adrop.popup.PopupAdAdapter
import adrop.popup.TouchPauseListener
import adrop.popup.reportAdClick
import adrop.popup.reportAdImpression
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.ads.RequestAd
import io.adrop.ads.R
import java.lang.ref.WeakReference
import java.util.Timer
import kotlinx.coroutines.launch
import model.AdEvent
import util.singleton.AdropSdk

/**
 * Shows a popup ad's creatives as horizontal pages, with the page number, auto-scroll every 3 s,
 * a close button and a "don't show again today" button.
 */
class AdropPopupAdActivity : AppCompatActivity() {

    internal lateinit var recyclerView: RecyclerView
    /**
     * Null when no auto-scroll is pending. A Timer runs its task on its own thread, not the main
     * thread.
     */
    internal var autoScrollTimer: Timer? = null

    /** The unit id, under which "don't show again today" is saved. */
    internal var unitId: String? = null
    internal val creatives = ArrayList<RequestAd>()

    private var popupAd: AdropPopupAdImpl? = null
    /**
     * Ids of creatives whose impression was already reported, so returning to a page does not
     * report it again.
     */
    private val impressed = HashSet<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adrop_popup_ad)
        // Held weakly, so dismissAll can reach every open popup without keeping any of them alive.
        instances.add(WeakReference(this))
        ActivityHolder.activityRef = WeakReference(this)

        unitId = intent.getStringExtra(EXTRA_UNIT_ID)
        // Only a weak reference, so the popup ad may already be collected; creatives then stay
        // empty and the activity finishes.
        popupAd = popupAdRef?.get()
        popupAd?.let { creatives.addAll(it.creatives) }
        // Nothing to show once the popup ad is gone
        if (creatives.isEmpty()) {
            finish()
            return
        }

        recyclerView = findViewById<RecyclerView>(R.id.adrop_popup_ad_recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Snaps each fling to exactly one creative, which gives the pager behaviour.
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView.adapter = PopupAdAdapter(creatives, AdClickedAction(this))
        recyclerView.addOnItemTouchListener(TouchPauseListener(this, creatives))
        recyclerView.addOnScrollListener(PageIndicatorScrollListener(this, creatives))

        // The page number is 1-based and starts on the first creative.
        findViewById<TextView>(R.id.adrop_popup_ad_current)!!.text = "1"
        findViewById<TextView>(R.id.adrop_popup_ad_count)!!.text = creatives.size.toString()

        val close = findViewById<TextView>(R.id.adrop_popup_ad_close)!!
        val hideForToday = findViewById<TextView>(R.id.adrop_popup_ad_hide_for_today)!!
        close.setOnClickListener { DismissPopupAction(this).invoke() }
        hideForToday.setOnClickListener { NeverShowAgainTodayAction(this).invoke() }

        // The colours come from an ad that is also held weakly; any colour that is missing keeps
        // the layout's default.
        popupAd?.popupAdRef?.get()?.let { ad ->
            ad.closeTextColor?.let { close.setTextColor(it) }
            ad.hideForTodayTextColor?.let { hideForToday.setTextColor(it) }
            ad.backgroundColor?.let { findViewById<View>(R.id.adrop_popup_ad_buttons)!!.setBackgroundColor(it) }
        }

        popupAd?.notifyEvent(AdEvent.OPEN, null)
        // Position 0 is on screen first, so its impression is reported and auto-scroll begins from
        // there.
        scheduleAutoScroll(0)
    }

    override fun onDestroy() {
        cancelAutoScroll()
        // This also removes entries whose activity was already collected.
        instances.removeAll { it.get() == null || it.get() === this }
        // Cleared only while it still points here, because a newer popup may have replaced it.
        if (ActivityHolder.activityRef?.get() === this) ActivityHolder.activityRef = null
        // Only a real close is reported, not a recreation
        if (isFinishing) popupAd?.notifyEvent(AdEvent.CLOSE, null)
        super.onDestroy()
    }

    internal fun getFirstVisiblePosition(): Int =
        (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    internal fun cancelAutoScroll() {
        autoScrollTimer?.cancel()
        autoScrollTimer = null
    }

    /**
     * The page at position has settled into view: its creative's impression is reported once,
     * and with more than one creative the next auto-scroll comes 3 s later.
     */
    internal fun scheduleAutoScroll(position: Int) {
        // position must be a valid index, or this throws.
        val creative = creatives[position]
        popupAd?.let { popupAd ->
            if (impressed.add(creative.id)) {
                val sdk = AdropSdk.getInstance()
                sdk.launcher().launch { reportAdImpression(sdk, creative.id, popupAd) }
                popupAd.notifyEvent(AdEvent.AD_IMPR, null)
            }
        }
        // A single creative never auto-scrolls.
        if (creatives.size > 1) {
            // Any earlier timer is cancelled first, so timers do not stack up.
            cancelAutoScroll()
            // The first tick comes after 3000 ms, then one every 3000 ms until cancelled.
            Timer().also { autoScrollTimer = it }.schedule(AutoScrollTask(this), 3000, 3000)
        }
    }

    /** A tap on a creative: keeps its destination and reports the click. */
    internal fun reportClick(url: String?) {
        val popupAd = popupAd ?: return
        // The creative is matched by destination URL: when several share a URL the first one is
        // reported, and an unmatched URL reports nothing.
        val creative = creatives.firstOrNull { it.destinationURL == url } ?: return
        popupAd.destinationURL = url
        val sdk = AdropSdk.getInstance()
        sdk.launcher().launch { reportAdClick(sdk, creative.id, popupAd) }
        popupAd.notifyEvent(AdEvent.AD_CLICK, null)
    }

    internal fun dismiss() {
        // The timer is stopped right away, because onDestroy may run only later.
        cancelAutoScroll()
        finish()
    }

    companion object {
        internal const val EXTRA_UNIT_ID = "adrop_popup_ad_unit_id"

        /** The popup ad that show() hands to the activity it starts. */
        internal var popupAdRef: WeakReference<AdropPopupAdImpl>? = null

        private val instances = ArrayList<WeakReference<AdropPopupAdActivity>>()

        /** Closes the given popup activity and every other one still open. */
        internal fun dismissAll(activity: AdropPopupAdActivity) {
            activity.dismiss()
            // The other open popups are closed too; collected entries are skipped.
            instances.mapNotNull { it.get() }.filter { it !== activity }.forEach { it.dismiss() }
        }
    }
}
