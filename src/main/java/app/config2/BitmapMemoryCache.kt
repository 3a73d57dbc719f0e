package app.config2

import android.graphics.Bitmap
import android.util.LruCache

/**
 * The image loader's memory cache: bitmaps by URL, sized in kilobytes, least recently used
 * dropped first.
 */
class BitmapMemoryCache(maxSizeKb: Int) : LruCache<String, Bitmap>(maxSizeKb) {

    /**
     * Kilobytes, to match maxSizeKb: 40,000 bytes counts as 39, and under 1,024 counts as 0.
     */
    override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
}
