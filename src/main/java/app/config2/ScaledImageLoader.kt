/*
 * Downloads an image and decodes it at a reduced size fitted to its ImageView, then puts it in
 * ImageLoader's memory cache and shows it. The URL is opened twice: the first pass reads only the
 * dimensions, and the second decodes the subsampled bitmap.
 */
package app.config2

import android.graphics.BitmapFactory
import android.os.Build
import android.widget.ImageView

/**
 * 이미지가 표시될 ImageView 의 사이즈에 맞추어 메모리에 로딩.
 * OutOfMemory 방지
 * */
class ScaledImageLoader(
    private val imageView: ImageView,
    private val url: String,
    private val rounded: Boolean
) {

    suspend fun load() {
        // Any exception ends the load silently, leaving the view and the cache unchanged.
        try {
            val displayMetrics = imageView.context.resources.displayMetrics
            // Negative layout sizes, such as MATCH_PARENT or WRAP_CONTENT, fall back to the screen
            // size.
            val reqWidth =
                if (imageView.layoutParams.width < 0) displayMetrics.widthPixels else imageView.layoutParams.width
            val reqHeight =
                if (imageView.layoutParams.height < 0) displayMetrics.heightPixels else imageView.layoutParams.height

            var inStream = ImageLoader.openStream(url)

            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }

            BitmapFactory.decodeStream(inStream, null, options)

            inStream.close()

            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            if (height > reqHeight || width > reqWidth) {
                val halfHeight = height / 2
                val halfWidth = width / 2

                // Doubles the sample size while the halved image still covers the requested size,
                // so a 4000x4000 image requested at 1000x1000 ends at 4 and decodes to 1000x1000.
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }

            options.inSampleSize = inSampleSize
            options.inJustDecodeBounds = false

            inStream = ImageLoader.openStream(url)
            var bitmap = BitmapFactory.decodeStream(inStream, null, options)
            inStream.close()

            if (bitmap != null) {
                if (rounded && Build.VERSION.SDK_INT < 31) {
                    bitmap = ImageLoader.toRounded(bitmap)
                }

                ImageLoader.memoryCache.put(url, bitmap)
                ImageLoader.showBitmap(imageView, bitmap)
            }
        } catch (e: Exception) {
        }
    }
}
