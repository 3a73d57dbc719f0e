package io.adrop.ads.rewardedAd

import android.app.Activity
import android.content.Context
import app.ads.Ad
import app.ads.ApiData
import app.rewarded.RewardWebView
import app.rewarded.RewardedResultReceiver
import app.webclient.WebViewRegistry
import io.adrop.ads.Adrop
import io.adrop.ads.model.AdropErrorCode
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import model.AdEvent
import util.singleton.AdropSdk

/**
 * A rewarded ad for one unit: load() fetches and preloads the page, and show() opens it once
 * loaded. Every outcome reaches the listener through the receiver.
 */
class AdropRewardedAd(context: Context, val unitId: String) {

    /**
     * Held weakly, so a loaded ad does not keep the context alive.
     */
    private val contextRef = WeakReference(context)

    // Holds this ad and the context weakly; it carries the listener events and the activity's
    // results.
    private val receiver = RewardedResultReceiver(contextRef, unitId, WeakReference(this))

    var rewardedAdListener: AdropRewardedAdListener? = null

    fun load() {
        val sdk = AdropSdk.getInstance()
        // The country check comes first, then initialization; either failure is reported and
        // nothing is requested.
        if (!sdk.isTargetCountry) {
            receiver.postEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
            return
        }
        try {
            sdk.checkInitialized()
        } catch (e: Exception) {
            receiver.postEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
            return
        }
        // The try is logged before the inactive check, as the other ads do.
        sdk.launcher().launch { sdk.apiClient().logEvent(AdEvent.AD_TRY, "AD_TRY", unitId) }
        // Test units still load while the config marks ads inactive, and outside production the
        // flag is not checked.
        if (Adrop.isProduction && !sdk.configStore().active && !unitId.contains("PUBLIC_TEST_UNIT_ID")) {
            receiver.postEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
            return
        }
        sdk.launcher().launch { fetchAd(sdk) }
        // The config refresh does not gate this load; it is started alongside the fetch.
        sdk.configStore().fetchRemoteConfig()
    }

    /**
     * Shows the loaded ad; [onUserEarnedReward] gets the type and amount the page grants.
     */
    fun show(activity: Activity, onUserEarnedReward: (type: Int, amount: Int) -> Unit) {
        // adInfo is set only after a successful preload, so a show before then fails with
        // AD_EMPTY.
        if (receiver.adInfo == null) {
            receiver.postEvent(AdEvent.OPEN_INVALID, AdropErrorCode.ERROR_CODE_AD_EMPTY)
            return
        }
        // The reward callback is replaced on each show.
        receiver.rewardListener = onUserEarnedReward
        receiver.launch(activity)
    }

    private suspend fun fetchAd(sdk: AdropSdk) {
        val result = sdk.apiClient().fetchAdData(unitId)
        val ad = (result.response?.data as ApiData?)?.requestAd
        // A response with no ad is reported as INVALID even when errorCode is null.
        if (result.errorCode != null || ad == null) {
            receiver.postEvent(AdEvent.INVALID, result.errorCode)
            return
        }
        // The page is preloaded on the main thread, so showing it later needs no network wait.
        sdk.executor().execute { preload(ad) }
    }

    private fun preload(ad: Ad) {
        // With the context gone, there is no preload and no event.
        val context = contextRef.get() ?: return
        WebViewRegistry.loadAd(ad.id, RewardWebView(context, null), ad.creative) { code ->
            // Nothing is reported once the context is gone; the preloaded view is dropped then.
            if (RewardedResultReceiver.releaseIfContextGone(receiver, ad)) {
                if (code == null) receiver.adInfo = ad else WebViewRegistry.destroyViewAsync(ad.id)
                receiver.postEvent(if (code == null) AdEvent.VALID else AdEvent.INVALID, code)
            }
        }
    }
}
