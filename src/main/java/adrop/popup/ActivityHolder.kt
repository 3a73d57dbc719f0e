package adrop.popup

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Holds the popup activity being shown, weakly, so that AdropPopupAd.close() and destroy() can
 * finish it.
 */
internal object ActivityHolder {
    var activityRef: WeakReference<Activity>? = null
}
