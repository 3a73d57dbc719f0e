/*
 * Keeps one ad unit's splash ads in shared preferences, keyed by unit id, and prefetches their
 * images. saveAds serializes the list and hands the write to SaveSplashAdsAction on the SDK
 * launcher, so the data appears asynchronously. getSavedAdTransactions reads it back, findValidAd
 * picks the first ad showable now, and isCacheExpired judges the whole set by its save time.
 */
package ads.splash

import android.content.Context
import android.os.Environment
import app.config2.ImageFileSaver
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import util.singleton.AdropSdk
import kotlinx.coroutines.launch

internal class SplashAdCache(val context: Context, val unitId: String) {

    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    val maxAgeMillis: Long = 7L * 24 * 60 * 60 * 1000

    fun findValidAd(ads: List<AdTransaction>): AdTransaction? {
        val now = System.currentTimeMillis()
        return ads.firstOrNull { ad ->
            if (unitId.contains("PUBLIC_TEST_UNIT_ID")) {
                ad.creative.isNotEmpty()
            } else {
                // Start time is inclusive and end time exclusive; the result is null if no ad
                // qualifies.
                ad.startTime <= now && ad.endTime > now && ad.creative.isNotEmpty()
            }
        }
    }

    fun saveAds(ads: List<AdTransaction>) {
        val jsonArray = JSONArray()
        ads.forEach { ad ->
            // 이미지 파일을 미리 내려받아 둔다
            if (ad.creative.isEmpty()) {
                NoOpCallback.instance.invoke()
            } else {
                // Each image download runs as its own coroutine and is not awaited, so saving the
                // list does not wait for the images.
                AdropSdk.getInstance().launcher().launch { ImageFileSaver(context, ad.creative, NoOpCallback.instance).save() }
            }
            val obj = JSONObject().apply {
                put("txId", ad.txId)
                put("creative", ad.creative)
                put("startTime", ad.startTime)
                put("endTime", ad.endTime)
                put("closeTime", ad.closeTime)
            }
            jsonArray.put(obj)
        }
        AdropSdk.getInstance().launcher().launch { SaveSplashAdsAction(this@SplashAdCache, jsonArray).invoke() }
    }

    /**
     * Expired when this unit has no saved ads or they were saved more than [maxAgeMillis] ago.
     */
    fun isCacheExpired(): Boolean {
        val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val savedAt = preferences.getLong(KEY_SAVED_AT + unitId, 0L)
        if (savedAt <= 0L || !preferences.contains(KEY_ADS + unitId)) return true
        return System.currentTimeMillis() - savedAt > maxAgeMillis
    }

    /**
     * The ads saved by [saveAds] for this unit, in saved order; empty when none or unreadable.
     */
    fun getSavedAdTransactions(): List<AdTransaction> {
        val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val saved = preferences.getString(KEY_ADS + unitId, null) ?: return emptyList()
        return try {
            val jsonArray = JSONArray(saved)
            (0 until jsonArray.length()).map { i ->
                val obj = jsonArray.getJSONObject(i)
                // Fields missing from an entry default to an empty string or zero; any parse
                // failure yields an empty list rather than a partial one.
                AdTransaction(
                    txId = obj.optString("txId"),
                    creative = obj.optString("creative"),
                    startTime = obj.optLong("startTime"),
                    endTime = obj.optLong("endTime"),
                    closeTime = obj.optInt("closeTime"),
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    internal companion object {
        const val PREFS_NAME = "io.adrop.ads.splash_ad"
        const val KEY_ADS = "adrop_splash_ads_"
        const val KEY_SAVED_AT = "adrop_splash_ads_updated_at_"

        fun clearImageCache(cache: SplashAdCache) {
            try {
                // Deletes every file in the pictures "images" directory, which all units share,
                // not only this unit's files; any failure is swallowed.
                val dir = File(cache.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")
                if (dir.isDirectory) {
                    dir.listFiles()?.forEach { it.delete() }
                }
            } catch (_: Exception) { }
        }
    }
}
