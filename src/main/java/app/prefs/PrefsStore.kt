package app.prefs

import android.app.Application
import android.content.Context

class PrefsStore(
    context: Application,
) {
    /**
     * All keys below live in one private preferences file shared with other readers of that file
     * name.
     */
    private val prefs = context.getSharedPreferences("io.adrop.ads", Context.MODE_PRIVATE)

    private fun putString(
        key: String,
        value: String?,
    ) {
        // commit writes synchronously, so the value is on disk when this returns, at the cost of
        // blocking the caller.
        val editor = prefs.edit()
        editor.putString(key, value)
        editor.commit()
    }

    /**
     * A missing uid comes back as an empty string, never null.
     */
    fun getUid() = prefs.getString("adrop_uid", null) ?: ""

    fun getDisplayTag() = prefs.getString("adrop_displayTag", null)

    fun getDisplayTagMacro() = prefs.getString("adrop_displayTagMacro", null)

    fun setAppKey(appKey: String?) {
        putString("adrop_appKey", appKey)
    }

    fun getAppKey() = prefs.getString("adrop_appKey", null)

    fun getLastConfigAt() = prefs.getLong("adrop_lastConfigAt", 0)

    /**
     * Defaults to active when the flag was never stored.
     */
    fun getIsActive() = prefs.getBoolean("adrop_active", true)

    fun clearCustomProperty() {
        putString("CUSTOM_PROPERTY", "{}")
    }
}
