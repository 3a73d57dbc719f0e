package ads.splash

import android.content.Context
import android.os.Environment
import app.ads.AdResponseData
import app.config2.Creative
import io.adrop.ads.Adrop
import java.io.File
import java.util.Timer
import java.util.zip.CRC32
import model.AdEvent
import util.singleton.AdropSdk
import kotlinx.coroutines.launch

internal class SplashAdProvider(
    private val context: Context,
    val unitId: String,
    private val timeoutMillis: Long,
) {
  private val cache: SplashAdCache = SplashAdCache(context, unitId)

  private var needsFetch = true
  var closed = false
  private var timer: Timer? = null
  private var shown = false
  var impressionSent = false

  fun loadAd(callback: ((AdTransaction?) -> Unit)) {
    val sdk = AdropSdk.getInstance()
    if (runCatching { sdk.checkInitialized() }.isFailure || isUnitIdMissing()) {
      callback(null)
      return
    }

    // Fetches live only when the cache has expired and a positive timeout was given; otherwise the
    // saved ads are served at once.
    if (cache.isCacheExpired() && timeoutMillis > 0) {
      // Once needsFetch is cleared, later calls with an expired cache deliver nothing to the
      // callback. Clearing it here keeps the refresh below from logging and fetching again.
      if (needsFetch) {
        needsFetch = false
        sdk.launcher().launch {
          sdk.apiClient().logEvent(AdEvent.AD_TRY, "AD_TRY", unitId)
        }

        if (isLiveUnit()) {
          callback(null)
        } else {
          // Reports no ad if nothing was delivered before the timeout
          val onTimeout = {
            if (!shown) {
              callback(null)
            }
          }

          // Cancels any earlier timeout so only one TimeoutTask is pending per loader.
          timer?.cancel()
          timer = null

          timer = Timer()
          timer!!.schedule(TimeoutTask(this, onTimeout), timeoutMillis)

          sdk.launcher().launch {
            val response = sdk.apiClient().fetchAdById(unitId)

            // Null entries become an empty AdTransaction, so the list keeps one item per requested
            // ad.
            val transactions = (response.response?.data as AdResponseData?)?.requestAds?.map {
              it?.run {
                AdTransaction(
                    txId = id,
                    creative = creative ?: "",
                    startTime = (campaignStartTime as Long?) ?: 0,
                    endTime = (campaignEndTime as Long?) ?: 0,
                    closeTime = splashCloseTime ?: 0
                )
              } ?: AdTransaction()
            } ?: emptyList()
            // Stores the ads for the next launch, as the refresh below does, even after close.
            if (response.errorCode == null) cache.saveAds(transactions)
            // A closed loader drops the response so the callback never fires after close.
            if (closed) return@launch

            val valid = cache.findValidAd(transactions)

            Creative.downloadImage(sdk.context, valid?.creative ?: "") {
              // Marking shown under the lock that the timeout closes the loader with keeps the two
              // from both reporting; cancelling the timer stops the pending timeout.
              synchronized(this@SplashAdProvider) {
                if (closed) return@downloadImage
                shown = true
              }
              callback(valid)

              timer?.cancel()
              timer = null
            }
          }
          sdk.configStore().fetchRemoteConfig()
        }
      }
    } else {
      val saved = cache.getSavedAdTransactions()
      val valid = cache.findValidAd(saved)
      // Set before the callback so a pending timeout cannot report null afterwards.
      shown = true
      callback(valid)

      // The ad just served is dropped from the cache so the next launch picks a different one.
      val remained = saved
          .filter { it.txId != valid?.txId }

      cache.saveAds(remained)
    }

    // The background refresh below runs only on the first call for this loader.
    if (!needsFetch) {
      return
    }
    needsFetch = false

    sdk.launcher().launch {
      sdk.apiClient().logEvent(AdEvent.AD_TRY, "AD_TRY", unitId)
    }

    if (!isLiveUnit()) {
      // Refreshes the stored ads for the next launch
      sdk.launcher().launch {
        val response = sdk.apiClient().fetchAdById(unitId)
        // On error the cache is left as is instead of being overwritten with an empty list.
        if (response.errorCode != null) return@launch

        val transactions = (response.response?.data as AdResponseData?)?.requestAds?.map {
          it?.run {
            AdTransaction(
                txId = id,
                creative = creative ?: "",
                startTime = (campaignStartTime as Long?) ?: 0,
                endTime = (campaignEndTime as Long?) ?: 0,
                closeTime = splashCloseTime ?: 0
            )
          } ?: AdTransaction()
        } ?: emptyList()

        cache.saveAds(transactions)
      }
      sdk.configStore().fetchRemoteConfig()
    }
  }

  /**
   * Logs the impression of [txId] for this unit; a loader logs at most one.
   */
  fun sendImpression(txId: String) {
    if (impressionSent) return
    impressionSent = true

    val sdk = AdropSdk.getInstance()
    sdk.launcher().launch {
      sdk.apiClient().logEvent(AdEvent.AD_IMPR, txId, unitId)
    }
  }

  fun getImageFile(url: String): File? {
    val prefix = "adrop_ad_"

    try {
      val folder = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")
      if (!folder.exists()) folder.mkdirs()

      val crc32 = CRC32()
      crc32.update(url.toByteArray())

      // The CRC32 of the URL gives a stable name, so the same URL always maps to the same file.
      return File(folder, "$prefix${crc32.value}.png")
    } catch (e: Exception) {
    }

    return null
  }

  /**
   * Live units skip the fetch path and answer null; a test unit id makes it non-live.
   */
  private fun isLiveUnit(): Boolean {
    val live = Adrop.isProduction
        && unitId.contains("PUBLIC_TEST_UNIT_ID").not()

    if (live) {
      AdropSdk.getInstance().launcher().launch { ClearSplashCacheAction(cache).invoke() }
    }

    return live
  }

  private fun isUnitIdMissing(): Boolean {
    if (unitId.isEmpty()) {
      AdropSdk.getInstance().launcher().launch { ClearSplashCacheAction(cache).invoke() }
      return true
    }

    return false
  }
}
