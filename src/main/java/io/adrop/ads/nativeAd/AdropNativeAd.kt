package io.adrop.ads.nativeAd

import android.content.Context
import ads.nativeview.NativeAdView
import org.json.JSONObject

class AdropNativeAd(context: Context, val unitId: String) {
  private val adLoader = NativeAdView(context, this)

  val isLoaded: Boolean
    get() = !adLoader.loadedAd?.id.isNullOrEmpty()

  val isDestroyed: Boolean
    get() = adLoader.isAdReleased()

  val icon: String
    get() = adLoader.getAd()?.icon ?: ""

  val cover: String
    get() = adLoader.getAd()?.cover ?: ""

  val headline: String
    get() = adLoader.getAd()?.headline ?: ""

  val body: String
    get() = adLoader.getAd()?.body ?: ""

  val creative: String
    get() = adLoader.getAd()?.creative ?: ""

  val creativeId: String
    get() = adLoader.getCreativeId()

  val asset: String
    get() = adLoader.getAd()?.asset ?: ""

  val destinationURL: String
    get() = adLoader.getAd()?.destinationURL ?: ""

  val advertiserURL: String
    get() = adLoader.getAd()?.advertiserURL ?: ""

  /**
   * A missing or unparseable tag string yields an empty object and never throws.
   */
  val accountTag: JSONObject
    get() = adLoader.getAd()?.accountTag?.let {
      try {
        JSONObject(it)
      } catch (e: Exception) {
        JSONObject()
      }
    } ?: JSONObject()

  val creativeTag: JSONObject
    get() = adLoader.getAd()?.creativeTag?.let {
      try {
        JSONObject(it)
      } catch (e: Exception) {
        JSONObject()
      }
    } ?: JSONObject()

  val advertiser: String
    get() = adLoader.getAd()?.advertiser ?: ""

  val callToAction: String
    get() = adLoader.getAd()?.callToAction ?: ""

  val extra: JSONObject
    get() {
      return JSONObject().apply {
        // Null keys collapse to "", so several null-keyed entries overwrite each other and the
        // last one wins.
        adLoader.getAd()?.extra?.map { put(it?.key ?: "", it?.value ?: "") }
      }
    }

  val profile: AdropNativeAdProfile
    get() {
      val profile = adLoader.getAd()?.profile
      return AdropNativeAdProfile(
        displayName = profile?.displayName ?: "",
        displayLogo = profile?.displayLogo ?: "",
        link = profile?.link ?: ""
      )
    }

  fun load() {
    adLoader.load()
  }

  fun destroy() {
    // Clearing the listener before destroy stops callbacks to it during teardown.
    listener = null
    adLoader.destroy()
  }

  var listener: AdropNativeAdListener? = null
}
