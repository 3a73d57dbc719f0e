package adrop.popup

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.ads.RequestAd
import app.webclient.WebViewRegistry
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.popupAd.AdropPopupAd
import io.adrop.ads.popupAd.AdropPopupAdActivity
import java.lang.ref.WeakReference
import model.AdEvent
import util.singleton.AdropSdk

/**
 * The state behind an AdropPopupAd: the loaded creatives, the loading and shown flags, and the
 * events to its listener. The context and the wrapper are held weakly.
 */
internal class AdropPopupAdImpl(
    val contextRef: WeakReference<Context>,
    val unitId: String,
    val popupAdRef: WeakReference<AdropPopupAd>,
) {
    val creatives = ArrayList<RequestAd>()
    var isLoading = false
    var isShown = false

    /** The destination of the last creative clicked. */
    var destinationURL: String? = null

    /** Whether the server took each click, by label. */
    val clickResults = HashMap<String, Boolean>()

    /**
     * Keeps the unit's ads as creatives and preloads each one's HTML in a web view on the main
     * thread; LoadAdCallback reports the load. No ads or an error code ends the load as INVALID.
     */
    fun onAdsLoaded(ads: List<RequestAd?>?, errorCode: AdropErrorCode?) {
        if (errorCode != null || ads.isNullOrEmpty()) {
            isLoading = false
            notifyEvent(AdEvent.INVALID, errorCode)
            return
        }
        creatives.addAll(ads.filterNotNull())
        val sdk = AdropSdk.getInstance()
        sdk.executor().execute {
            creatives.forEach {
                // The web views get the SDK context, as PopupAdAdapter's rebuilt ones do.
                WebViewRegistry.loadAd(it.id, PopupAdWebView(sdk.context, null), it.creative, LoadAdCallback(this, it.id, ads))
            }
        }
    }

    /** Starts the popup activity, which takes this implementation and its creatives. */
    fun showAd(activity: Activity) {
        AdropPopupAdActivity.popupAdRef = WeakReference(this)
        activity.startActivity(
            Intent(activity, AdropPopupAdActivity::class.java)
                // the "don't show again today" key is written under the unit id
                .putExtra(AdropPopupAdActivity.EXTRA_UNIT_ID, unitId)
        )
    }

    /**
     * Tells the listener on the SDK executor; nothing is told once the wrapper or its listener
     * is gone. With no code, a receive failure is no-fill and a show failure is internal.
     */
    fun notifyEvent(event: AdEvent, code: AdropErrorCode?) {
        AdropSdk.getInstance().executor().execute {
            val ad = popupAdRef.get() ?: return@execute
            val listener = ad.popupAdListener ?: return@execute
            when (event) {
                AdEvent.VALID -> listener.onAdReceived(ad)
                AdEvent.INVALID -> listener.onAdFailedToReceive(ad, code ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                AdEvent.AD_IMPR -> listener.onAdImpression(ad)
                AdEvent.AD_CLICK -> listener.onAdClicked(ad)
                AdEvent.OPEN -> listener.onAdDidPresentFullScreen(ad)
                AdEvent.CLOSE -> listener.onAdDidDismissFullScreen(ad)
                AdEvent.OPEN_INVALID -> listener.onAdFailedToShowFullScreen(ad, code ?: AdropErrorCode.ERROR_CODE_INTERNAL)
                else -> {}
            }
        }
    }
}
