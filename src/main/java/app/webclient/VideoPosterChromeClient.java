package app.webclient;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;

import app.config2.VideoSizeConfig;

public final class VideoPosterChromeClient extends WebChromeClient {
    @Override
    public final Bitmap getDefaultVideoPoster() {
        // A size below one makes createBitmap throw.
        return Bitmap.createBitmap(
                VideoSizeConfig.posterWidth.getValue(),
                VideoSizeConfig.posterHeight.getValue(),
                Bitmap.Config.ARGB_8888);
    }
}
