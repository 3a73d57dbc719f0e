/*
 * Shows remote images in ImageViews, using the shared in-memory bitmap cache when it holds the URL
 * and otherwise launching a ScaledImageLoader on the SDK's launcher, which fills the cache and
 * calls back into showBitmap. openStream is the network entry the loaders use, and toRounded crops
 * a bitmap to a rounded shape. All view updates from this loader go through showBitmap, so they
 * run on the SDK's executor.
 */
package app.config2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.widget.ImageView
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.launch
import util.singleton.AdropSdk

object ImageLoader {
    /**
     * The cache size is one eighth of the maximum heap counted in kibibytes, so a 256 MB heap
     * gives 32768.
     */
    val memoryCache = BitmapMemoryCache(((Runtime.getRuntime().maxMemory() / 1024).toInt()) / 8)

    /**
     * ImageView 에 이미지를 표시
     * 메모리 캐시가 되어있을 경우 바로 표시
     * 메모리 캐시가 되어있지 않을 경우 서버에서 받아와서 표시해주고
     * 1. 네트워크가 불안정한 환경에서 불필요한 네트워크 사용을 줄이기 위해
     * 2. 빠르게 이미지를 로딩해주기 위해
     * 메모리에 보관
     * */
    fun load(imageView: ImageView, url: String) {
        if (url.isEmpty()) {
            return
        }

        val adrop = AdropSdk.getInstance()

        val memoryBitmap = memoryCache.get(url)

        if (memoryBitmap != null) {
            showBitmap(imageView, memoryBitmap)
        } else {
            // On a miss the view is cleared first, so it shows no earlier image while the download
            // runs.
            showBitmap(imageView, null)
            adrop.launcher().launch {
                ScaledImageLoader(imageView, url, false).load()
            }
        }
    }

    fun setBitmap(imageView: ImageView, bitmap: Bitmap?) {
        imageView.setImageBitmap(bitmap)
    }

    fun openStream(url: String): InputStream {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.doInput = true
        conn.connect()
        return conn.inputStream
    }


    fun toRounded(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)
        val paint = Paint()
        val rect = Rect(0, 0, width, height)
        val rectF = RectF(rect)
        // The corner radius is half the width, so a 200x200 bitmap becomes a full circle of radius
        // 100.
        val roundSize = (width / 2).toFloat()

        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = 0xff424242.toInt()

        canvas.drawRoundRect(rectF, roundSize, roundSize, paint)
        // SRC_IN keeps the source pixels only where the opaque shape was drawn, so the paint
        // colour acts only as that mask.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)

        return resultBitmap
    }

    fun showBitmap(imageView: ImageView, bitmap: Bitmap?) {
        AdropSdk.getInstance().executor().execute {
            setBitmap(imageView, bitmap)
        }
    }
}
