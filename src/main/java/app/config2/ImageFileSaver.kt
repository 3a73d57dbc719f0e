package app.config2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.CRC32
import kotlin.math.max
import kotlin.math.min

class ImageFileSaver(
    private val context: Context,
    private val url: String,
    private val callback: () -> Unit
) {
    suspend fun save() {
        var inStream: InputStream? = null
        var outStream: OutputStream? = null
        var saved = false

        // 이미지 저장 폴더 생성
        val picDir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")

        if (!picDir.exists()) {
            picDir.mkdirs()
        }

        val crc = CRC32()
        crc.update(url.toByteArray())
        // The name comes from the CRC32 of the URL, so the same URL always maps to the same file
        // and a repeat call finds it already on disk.
        val file = File(picDir, "adrop_ad_${crc.value}.png")

        // 이미 이미지가 있다면 저장하지 않고 종료
        if (file.exists()) {
            // The callback fires here too, so callers are notified whether the file was just
            // written or already existed.
            callback()
            return
        }

        try {
            // 긴 변이 1024px 단위로 줄어들도록 샘플링 크기 계산
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }

            // The bounds pass uses up the stream, so a second connection is opened for the real
            // decode.
            inStream = ImageLoader.openStream(url)
            BitmapFactory.decodeStream(inStream, null, options)

            inStream.close()

            // For example, 4096x3000 gives min(4, 2) = 2, while anything under 2048 on either side
            // stays at 1.
            val scale = max(1, min(options.outWidth / 1024, options.outHeight / 1024))

            options.apply {
                inJustDecodeBounds = false
                inSampleSize = scale
            }

            inStream = ImageLoader.openStream(url)
            val bitmap = BitmapFactory.decodeStream(inStream, null, options)

            // 비트맵을 PNG 형식으로 파일에 저장
            outStream = FileOutputStream(file)
            saved = bitmap?.compress(Bitmap.CompressFormat.PNG, 90, outStream) == true
        } catch (e: Exception) {
            // 실패해도 스트림 정리와 콜백은 finally 에서 처리
        } finally {
            try {
                inStream?.close()
                outStream?.close()
            } catch (e: Exception) {
            }
            // A file not written whole is removed, so a later call downloads it again.
            if (!saved) file.delete()

            // Runs on success and on failure, so the callback fires exactly once for each call
            // that gets past the existing-file check.
            callback()
        }
    }
}
