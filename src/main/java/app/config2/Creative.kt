package app.config2

import android.content.Context

/**
 * Creative images kept on disk for the splash ads.
 */
object Creative {

    /**
     * Saves the image at [url] to the images folder (see [ImageFileSaver]), then calls [callback],
     * whether it was saved now, was already there, or could not be fetched.
     */
    suspend fun downloadImage(context: Context, url: String, callback: () -> Unit) {
        // A new saver is built for each call, bound to this url and this callback.
        ImageFileSaver(context, url, callback).save()
    }
}
