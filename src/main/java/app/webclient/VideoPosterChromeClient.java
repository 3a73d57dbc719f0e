package app.webclient;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;

import app.config2.VideoSizeConfig;

public final class VideoPosterChromeClient extends WebChromeClient {
    @Override
    public final Bitmap getDefaultVideoPoster() {
        // Config values are read as Number and cut to int; a value below one makes createBitmap
        // throw.
        return Bitmap.createBitmap(
                (int) ((Number) VideoSizeConfig.posterWidth.getValue()).doubleValue(),
                (int) ((Number) VideoSizeConfig.posterHeight.getValue()).doubleValue(),
                Bitmap.Config.ARGB_8888);
    }
}
