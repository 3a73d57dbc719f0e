/*
 * Shows a WebView that loads the URL passed in the intent extra and lets the page call back into
 * the activity. onCreate configures the WebView, attaches ExternalLinkClient and ZingChromeClient
 * bound to this activity, exposes close() to page scripts, and only then loads the URL.
 * filePathCallback is shared state: once something sets it and launches fileChooserLauncher, the
 * result callback answers it once and clears it. Back presses walk the WebView history before
 * leaving the activity.
 */
package io.adrop.ads.zing

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.zing.ExternalLinkClient
import app.zing.ZingChromeClient
import io.adrop.ads.R

class AdropZingActivity : AppCompatActivity() {
    lateinit var webView: WebView
    /**
     * Stays empty when the intent carries no destination extra.
     */
    var destinationUrl: String = ""
    @JvmField var filePathCallback: ValueCallback<Array<Uri>>? = null

    // Hands the picked file (or null when cancelled) back to the WebView's file chooser.
    @JvmField val fileChooserLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data?.data
            // A RESULT_OK without a data URI also yields null, so only a real pick produces a
            // one-element array.
            val uris = if (result.resultCode == RESULT_OK && data != null) arrayOf(data) else null
            filePathCallback?.onReceiveValue(uris)
            // Cleared so a later result cannot answer the same callback twice.
            filePathCallback = null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adrop_zing)
        // The !! turns a missing view in the layout into an immediate exception rather than a
        // later null failure.
        this.webView = findViewById<WebView>(R.id.adrop_zing_webview)!!
        this.destinationUrl = intent.getStringExtra("ADROP_ZING_DESTINATION_URL") ?: ""
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        // Fixed at 100 so system font scaling does not resize page text.
        settings.textZoom = 100
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            webView.settings.forceDark = WebSettings.FORCE_DARK_OFF
        }
        webView.webViewClient = ExternalLinkClient(this)
        webView.webChromeClient = ZingChromeClient(this)
        // Page scripts see this activity as Android; only methods marked @JavascriptInterface,
        // here close, are callable from them.
        webView.addJavascriptInterface(this, "Android")
        webView.setBackgroundColor(android.graphics.Color.WHITE)
        webView.loadUrl(destinationUrl)
    }

    /**
     * Lets page JavaScript end the activity.
     */
    @JavascriptInterface fun close() = finish()

    /**
     * Steps back through WebView history and only closes the activity once there is no earlier
     * page.
     */
    override fun onBackPressed() =
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
}
