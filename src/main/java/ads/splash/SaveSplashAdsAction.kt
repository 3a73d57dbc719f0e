/*
 * Suspending action that stores a unit's serialized ad array and the current time under
 * unit-suffixed preference keys; SplashAdCache.isCacheExpired later measures the cache's age from
 * that save time.
 */
package ads.splash

import android.content.Context
import androidx.core.content.edit
import org.json.JSONArray

internal class SaveSplashAdsAction(
    private val cache: SplashAdCache,
    private val ads: JSONArray,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val preferences = cache.context.getSharedPreferences(SplashAdCache.PREFS_NAME, Context.MODE_PRIVATE)
        preferences.edit(commit = true) {
            putString(SplashAdCache.KEY_ADS + cache.unitId, ads.toString())
            putLong(SplashAdCache.KEY_SAVED_AT + cache.unitId, System.currentTimeMillis())
        }
    }
}
