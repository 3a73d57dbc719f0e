package app.config2

import android.os.Build
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject
import util.singleton.AdropSdk

/**
 * Device facts sent with each request (model, OS, locale, time zone, app version, screen size)
 * and the size of the web views' default video poster.
 */
object DeviceInfo {

    /** A 1x1 poster, so a video without its own poster shows no default play image. */
    @JvmField
    val posterWidth: Lazy<Int> = lazy { 1 }

    @JvmField
    val posterHeight: Lazy<Int> = lazy { 1 }

    val locale: Locale get() = Locale.getDefault()

    /**
     * Empty rather than null, because JSONObject.put removes a key whose value is null.
     */
    val deviceModel: String get() = Build.MODEL ?: ""

    /**
     * Empty for the same reason as deviceModel.
     */
    val osVersion: String get() = Build.VERSION.RELEASE ?: ""

    const val platform = "android"

    /**
     * The zone id, such as "Europe/Paris", rather than an offset.
     */
    val timeZone: String get() = TimeZone.getDefault().id

    /**
     * Read on every access; any exception during the package lookup gives an empty string, so
     * metaInfo can still be built.
     */
    val appVersion: String
        get() = try {
            val context = AdropSdk.getInstance().context
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }

    /**
     * Read on every access, in pixels, from the SDK's context.
     */
    val width: Int get() = AdropSdk.getInstance().context.resources.displayMetrics.widthPixels

    val height: Int get() = AdropSdk.getInstance().context.resources.displayMetrics.heightPixels

    /** The device facts as one JSON text, sent with the remote-config request. */
    val metaInfo: String
        get() = JSONObject()
            .put("platform", platform)
            .put("deviceModel", deviceModel)
            .put("osVersion", osVersion)
            .put("locale", locale.toString())
            .put("timeZone", timeZone)
            .put("appVersion", appVersion)
            .toString()
}
