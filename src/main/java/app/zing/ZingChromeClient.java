/*
 * A WebChromeClient bound to an AdropZingActivity that supplies a device-sized video poster and
 * starts file choosers through the activity's launcher. The pending ValueCallback is kept in the
 * activity's filePathCallback field, so that field is state shared with the activity.
 */
package app.zing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.config2.DeviceInfo;

import io.adrop.ads.zing.AdropZingActivity;

public final class ZingChromeClient extends WebChromeClient {
    public final AdropZingActivity activity;

    public ZingChromeClient(AdropZingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        return Bitmap.createBitmap(
                DeviceInfo.posterWidth.getValue(),
                DeviceInfo.posterHeight.getValue(),
                Bitmap.Config.ARGB_8888);
    }

    // Cancels a still pending chooser before the new one takes its place.
    @Override
    public final boolean onShowFileChooser( WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        ValueCallback<Uri[]> previousCallback = this.activity.filePathCallback;
        if (previousCallback != null) {
            // Passing null completes the earlier request as cancelled, so it is not left waiting.
            previousCallback.onReceiveValue(null);
        }

        // Stored before launching so a result can reach it; it stays set even when the params or
        // intent are null and nothing is launched.
        this.activity.filePathCallback = filePathCallback;
        if (fileChooserParams != null) {
            try {
                Intent intent = fileChooserParams.createIntent();
                if (intent != null) {
                    this.activity.fileChooserLauncher.launch(intent);
                }
            } catch (ActivityNotFoundException exception) {
                // Cleared when no app handles the intent; returning false signals the callback
                // will not be invoked.
                this.activity.filePathCallback = null;
                return false;
            }
        }

        // True tells the WebView that filePathCallback will be invoked later.
        return true;
    }

}
