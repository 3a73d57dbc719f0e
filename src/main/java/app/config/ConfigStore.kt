/*
 * Keeps SDK settings (user id, display tag and its macro, active flag, last config time and app
 * key) in memory and mirrors them into preferences. The constructor restores the stored values,
 * falling back to a built-in tag and macro. It then reads the app key from an asset and starts a
 * fresh uid when none is stored or the key has changed. fetchRemoteConfig and updateUid launch
 * applyRemoteConfig, which writes server settings back through the same setters. Those setters
 * skip unchanged values and empty strings, and the config time only moves forward, so preferences
 * are rewritten only on real updates.
 */
package app.config

import android.app.Application
import android.content.SharedPreferences
import android.text.TextUtils
import app.ads.ConfigData
import app.ads.ConfigQuery
import app.config2.DeviceIds
import app.prefs.PrefsStore
import io.adrop.ads.model.AdropErrorCode
import java.util.Calendar
import logging.Logger
import org.json.JSONObject
import kotlinx.coroutines.launch
import util.singleton.AdropSdk

internal class ConfigStore(application: Application) {

    private val logger = Logger(ConfigStore::class.java)
    private val prefs = PrefsStore(application)
    /**
     * SdkVersionProvider is itself a () -> String, so it serves as the lazy initializer and runs
     * once, on first read.
     */
    internal val sdkVersion by lazy(SdkVersionProvider)

    internal var uid: String = ""
        private set

    @JvmField
    var displayTag: String = ""

    @JvmField
    var displayTagMacro: String = ""

    /**
     * Stays 0 until a config time is restored or applied, so with nothing stored the first
     * fetchRemoteConfig call always refreshes.
     */
    private var lastConfigAt: Long = 0

    @JvmField
    var active: Boolean = true

    /**
     * Empty when the asset could not be read.
     */
    internal val appKey: String get() = loadedAppKey.orEmpty()
    private var loadedAppKey: String? = null

    init {
        val now = System.currentTimeMillis()
        // setUid ignores an empty stored uid, leaving uid empty for the check below.
        setUid(prefs.uid)
        setDisplayTag(prefs.displayTag ?: "<!DOCTYPE html><html style='height:100%'><head><meta charset='utf-8'><meta name='robots' content='noindex'><meta name='robots' content='nofollow'><meta name='robots' content='noarchive'><meta name='robots' content='nosnippet'><meta name='viewport' content='width=device-width,height=device-height,initial-scale=1'><base target='_top'><title>Sample Ads Banner</title><style>button, html, p {margin: 0;padding: 0}</style></head><body style='margin:0;padding:0;height:100%'><%= data.markup %></body></html>")
        setDisplayTagMacro(prefs.displayTagMacro ?: "<%= data.markup %>")
        setLastConfigAt(prefs.lastConfigAt)
        setActive(prefs.isActive)
        // Must run before the comparison below, which depends on the loaded key.
        loadAppKey()
        // A first launch with no uid, or a changed app key, gives a new uid and clears custom
        // properties; the current key is then stored for the next launch to compare against.
        if (uid.isEmpty() || !TextUtils.equals(appKey, prefs.appKey)) {
            setUid(DeviceIds.generateUid())
            prefs.appKey = appKey
            prefs.clearCustomProperty()
        }
    }

    internal fun fetchRemoteConfig() {
        // refresh at most every 30 minutes
        if (System.currentTimeMillis() - lastConfigAt >= 1800000L) {
            AdropSdk.getInstance().launcher().launch { applyRemoteConfig() }
        }
    }

    internal fun updateUid(uid: String) {
        // An unchanged uid is a no-op; otherwise custom properties reset to an empty JSON object
        // and the config is fetched at once, bypassing the 30-minute window.
        if (uid == this.uid) return
        setUid(uid)
        prefs.putString("CUSTOM_PROPERTY", "{}")
        AdropSdk.getInstance().launcher().launch { applyRemoteConfig() }
    }

    // false while the stored "never show again today" time is not before today
    internal fun canShowPopupToday(unitId: String): Boolean {
        val prefs: SharedPreferences = prefs.prefs
        // The key is per unit because the unit id is appended to it, and a missing entry reads as
        // 0: its year is 1970, earlier than the current year, so the popup may show.
        val neverShowAgainTodayTime = prefs.getLong("adrop_popup_ad_never_show_again_today$unitId", 0)

        val nowTime = System.currentTimeMillis()
        return if(Calendar.getInstance().apply { timeInMillis = neverShowAgainTodayTime }.get(Calendar.YEAR) >= Calendar.getInstance().apply { timeInMillis = nowTime }.get(Calendar.YEAR)
            && Calendar.getInstance().apply { timeInMillis = neverShowAgainTodayTime }.get(Calendar.MONTH) >= Calendar.getInstance().apply { timeInMillis = nowTime }.get(Calendar.MONTH)
            && Calendar.getInstance().apply { timeInMillis = neverShowAgainTodayTime }.get(Calendar.DAY_OF_YEAR) >= Calendar.getInstance().apply { timeInMillis = nowTime }.get(Calendar.DAY_OF_YEAR)) {
            false
        } else true
    }

    internal fun setUid(value: String) {
        // Empty values are never stored, so uid only ever changes to a non-empty id.
        if (value.isNotEmpty() && value != uid) {
            uid = value
            prefs.putString("adrop_uid", uid)
        }
    }

    fun setDisplayTag(value: String) {
        if (value.isNotEmpty() && value != displayTag) {
            displayTag = value
            prefs.putString("adrop_displayTag", value)
        }
    }

    fun setDisplayTagMacro(value: String) {
        if (value.isNotEmpty() && value != displayTagMacro) {
            displayTagMacro = value
            prefs.putString("adrop_displayTagMacro", value)
        }
    }

    internal fun setLastConfigAt(millis: Long) {
        // An older or equal timestamp is ignored, and commit writes the new one synchronously.
        if (millis > lastConfigAt) {
            lastConfigAt = millis
            val editor = prefs.prefs.edit()
            editor.putLong("adrop_lastConfigAt", lastConfigAt)
            editor.commit()
        }
    }

    fun setActive(value: Boolean) {
        if (value != active) {
            active = value
            val editor = prefs.prefs.edit()
            editor.putBoolean("adrop_active", active)
            editor.commit()
        }
    }

    private fun loadAppKey() {
        try {
            val json = AdropSdk.getInstance().context.assets.open("adrop_service.json").bufferedReader().use { it.readText() }
            // optString gives an empty string when the key is absent; a read or parse failure
            // leaves the key null, so appKey reads empty.
            loadedAppKey = JSONObject(json).optString("app_key")
        } catch (e: Exception) {
            logger.log("NOT_FOUND /project path/assets/adrop_service.json. $e")
        }
    }

    private suspend fun applyRemoteConfig() {
        try {
            val response = AdropSdk.getInstance().apiClient().fetchSettings()
            val errorCode = response.errorCode
            // Only the usage-limit error counts as failure here; any other error code still counts
            // as success.
            val limitExceeded = (errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED)
            val success = !limitExceeded
            // With no response data the config is null and the default tag and macro below apply.
            val data = response.response?.data as ConfigQuery?
            val config: ConfigData? = data?.config
            setDisplayTag(config?.html ?: "<!DOCTYPE html><html style='height:100%'><head><meta charset='utf-8'><meta name='robots' content='noindex'><meta name='robots' content='nofollow'><meta name='robots' content='noarchive'><meta name='robots' content='nosnippet'><meta name='viewport' content='width=device-width,height=device-height,initial-scale=1'><base target='_top'><title>Sample Ads Banner</title><style>button, html, p {margin: 0;padding: 0}</style></head><body style='margin:0;padding:0;height:100%'><%= data.markup %></body></html>")
            setDisplayTagMacro(config?.markup ?: "<%= data.markup %>")
            // The config's own flag wins; without one the SDK stays active unless the usage limit
            // was hit, and then loadAd in BannerWebView reports inactive in production.
            setActive(config?.active ?: success)
            // Stamped even after a failed response, so the next refresh waits 30 minutes; only a
            // thrown exception leaves the timestamp unchanged.
            setLastConfigAt(System.currentTimeMillis())
            if (!success) logger.log("remote config failed. $errorCode")
        } catch (e: Exception) {
            logger.log("remote config failed. $e")
        }
    }
}
