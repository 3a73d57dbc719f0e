/*
 * Suspending action that erases one unit's saved splash ads and save time from shared preferences,
 * committing synchronously, then deletes the files in the shared image directory.
 */
package ads.splash

import android.content.Context
import androidx.core.content.edit

internal class ClearSplashCacheAction(private val cache: SplashAdCache) : suspend () -> Unit {
    override suspend fun invoke() {
        val preferences = cache.context.getSharedPreferences(SplashAdCache.PREFS_NAME, Context.MODE_PRIVATE)
        preferences.edit(commit = true) {
            remove(SplashAdCache.KEY_ADS + cache.unitId)
            remove(SplashAdCache.KEY_SAVED_AT + cache.unitId)
        }
        SplashAdCache.clearImageCache(cache)
    }
}
