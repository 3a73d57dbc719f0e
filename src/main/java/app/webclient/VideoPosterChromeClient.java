/*
 * Supplies the poster shown before video playback as a blank ARGB_8888 bitmap sized by
 * DeviceInfo's poster width and height.
 */
package app.webclient;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;

import app.config2.DeviceInfo;

public final class VideoPosterChromeClient extends WebChromeClient {
    @Override
    public final Bitmap getDefaultVideoPoster() {
        // A size below one makes createBitmap throw.
        return Bitmap.createBitmap(
                DeviceInfo.posterWidth.getValue(),
                DeviceInfo.posterHeight.getValue(),
                Bitmap.Config.ARGB_8888);
    }
}
