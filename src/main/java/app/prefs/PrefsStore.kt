/*
 * Wraps one private SharedPreferences file. It reads stored settings such as the uid, display
 * tags, app key, last config time and an active flag, and writes string values synchronously.
 */
package app.prefs

import android.app.Application
import android.content.Context

class PrefsStore(
    context: Application,
) {
    val prefs = context.getSharedPreferences("io.adrop.ads", Context.MODE_PRIVATE)

    fun putString(
        key: String,
        value: String?,
    ) {
        val editor = prefs.edit()
        editor.putString(key, value)
        // commit() writes synchronously, so the value is stored before putString returns.
        editor.commit()
    }

    /**
     * A missing uid yields an empty string rather than null.
     */
    val uid: String get() = prefs.getString("adrop_uid", null) ?: ""

    val displayTag: String? get() = prefs.getString("adrop_displayTag", null)

    val displayTagMacro: String? get() = prefs.getString("adrop_displayTagMacro", null)

    var appKey: String?
        get() = prefs.getString("adrop_appKey", null)
        set(appKey) {
            putString("adrop_appKey", appKey)
        }

    val lastConfigAt: Long get() = prefs.getLong("adrop_lastConfigAt", 0)

    /**
     * Reads as true until the key has been written.
     */
    val isActive: Boolean get() = prefs.getBoolean("adrop_active", true)

    fun clearCustomProperty() {
        // Resets the custom property to an empty JSON object instead of removing the key.
        putString("CUSTOM_PROPERTY", "{}")
    }
}
