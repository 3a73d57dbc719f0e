package app.config2

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a URL in the app that handles it (an ACTION_VIEW intent).
 */
internal object UrlOpener {

    fun open(context: Context, urlString: String?) {
        if (urlString.isNullOrEmpty()) return
        // Failures, such as no app handling the URL, are ignored.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
            // A context that is not an activity can start an activity only in a new task.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (_: Exception) {
        }
    }
}
