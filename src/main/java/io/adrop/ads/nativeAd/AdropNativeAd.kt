/*
 * Wraps a NativeAdView loader for one ad unit and exposes the loaded ad's content. Every content
 * getter reads adLoader.ad at call time and falls back to an empty string or an empty JSON object,
 * so callers never see null before load or after destroy. load and destroy delegate to the loader,
 * and destroy also clears the listener.
 */
package io.adrop.ads.nativeAd

import android.content.Context
import ads.nativeview.NativeAdView
import org.json.JSONObject

class AdropNativeAd(context: Context, val unitId: String) {
  internal val adLoader = NativeAdView(context, this)

  /**
   * A loaded ad whose id is empty still counts as not loaded.
   */
  val isLoaded: Boolean
    get() = !adLoader.ad?.id.isNullOrEmpty()

  val isDestroyed: Boolean
    get() = adLoader.isAdReleased()

  val icon: String
    get() = adLoader.ad?.icon ?: ""

  val cover: String
    get() = adLoader.ad?.cover ?: ""

  val headline: String
    get() = adLoader.ad?.headline ?: ""

  val body: String
    get() = adLoader.ad?.body ?: ""

  val creative: String
    get() = adLoader.ad?.creative ?: ""

  val creativeId: String
    get() = adLoader.creativeId

  val asset: String
    get() = adLoader.ad?.asset ?: ""

  val destinationURL: String
    get() = adLoader.ad?.destinationURL ?: ""

  val advertiserURL: String
    get() = adLoader.ad?.advertiserURL ?: ""

  /**
   * The stored string is parsed on each access; a missing or malformed tag yields an empty object,
   * and edits to the result are not kept.
   */
  val accountTag: JSONObject
    get() = adLoader.ad?.accountTag?.let {
      try {
        JSONObject(it)
      } catch (e: Exception) {
        JSONObject()
      }
    } ?: JSONObject()

  val creativeTag: JSONObject
    get() = adLoader.ad?.creativeTag?.let {
      try {
        JSONObject(it)
      } catch (e: Exception) {
        JSONObject()
      }
    } ?: JSONObject()

  val advertiser: String
    get() = adLoader.ad?.advertiser ?: ""

  val callToAction: String
    get() = adLoader.ad?.callToAction ?: ""

  /**
   * Each extra becomes an id-to-text pair, with null ids or texts turned into ""; for duplicate
   * ids the last wins, e.g. (a,"x"),(a,"y") gives {"a":"y"}.
   */
  val extra: JSONObject
    get() {
      return JSONObject().apply {
        adLoader.ad?.extra?.map { put(it?.id ?: "", it?.text ?: "") }
      }
    }

  val profile: AdropNativeAdProfile
    get() {
      val profile = adLoader.ad?.profile
      // Named arguments keep the fields right although the profile constructor lists displayLogo
      // first.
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
    listener = null
    adLoader.destroy()
  }

  var listener: AdropNativeAdListener? = null
}
