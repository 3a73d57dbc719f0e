/*
 * Takes the receiver, transaction id and page HTML from its launch intent. It reuses the
 * registry's preloaded rewarded view for that id when the view has no parent, and otherwise builds
 * and loads a new one. Link opens and reward requests go to the receiver as numbered actions with
 * extras. On destroy it frees the view through the registry when the registry still holds it.
 */
package io.adrop.ads.rewardedAd

import android.graphics.Color
import android.os.Bundle
import android.os.ResultReceiver
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.rewarded.RewardWebView
import app.webclient.UrlCallback
import app.webclient.LinkRoutingClient
import app.webclient.WebViewRegistry

/**
 * Shows the rewarded page full screen with a close control and reports to the ad's receiver
 * (result code 1003, action in adrop_rewarded_action).
 */
class AdropRewardedAdActivity : AppCompatActivity() {

    private var receiver: ResultReceiver? = null
    private var txId = ""
    private var webView: RewardWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a receiver, every report is skipped by report's null-safe send.
        receiver = intent.getParcelableExtra("rewarded_result_receiver")
        txId = intent.getStringExtra("rewarded_tx_id") ?: ""
        val webData = intent.getStringExtra("rewarded_web_data")

        // The preloaded page when it is free, else a new one from the ad's web data.
        val preloaded = (WebViewRegistry.getView(txId) as? RewardWebView)?.takeIf { it.parent == null }
        val view = preloaded ?: webData?.let { RewardWebView(this, null) }
        if (view == null) {
            // 3004 is sent when neither view exists; webView stays null, so onDestroy sends no
            // 3002.
            report(3004)
            finish()
            return
        }
        webView = view
        view.webViewClient = LinkRoutingClient().also {
            // Each link the client routes out is sent as action 3001, with its URL under
            // adrop_rewarded_open_url.
            it.listener = UrlCallback { url -> report(3001) { putString("adrop_rewarded_open_url", url) } }
        }
        view.setOnRewardRequestedListener { type, amount ->
            report(3005) {
                putInt("adrop_rewarded_earn_type", type)
                putInt("adrop_rewarded_earn_amount", amount)
            }
        }
        // A preloaded view already has its settings and page, so only a newly built view is
        // configured and loaded.
        if (preloaded == null && webData != null) {
            view.settings.javaScriptEnabled = true
            view.settings.mediaPlaybackRequiresUserGesture = false
            view.settings.domStorageEnabled = true
            view.settings.textZoom = 100
            view.loadDataWithBaseURL("https://sdk.example", webData, "text/html", "UTF-8", null)
        }

        val root = FrameLayout(this)
        root.setBackgroundColor(Color.BLACK)
        root.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val close = TextView(this).apply {
            text = "Close"
            setTextColor(Color.WHITE)
            setPadding(32, 32, 32, 32)
            setOnClickListener { finish() }
        }
        root.addView(close, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        setContentView(root)

        // A recreated activity (e.g. after rotation) does not report the showing again.
        if (savedInstanceState == null) {
            report(3003)
            report(3000)
        }
    }

    override fun onDestroy() {
        // Dismissed only when a shown ad closes, not on a recreation or a failed show.
        if (isFinishing && webView != null) report(3002)
        // A view the registry still holds under this transaction is destroyed through the
        // registry; a view built here is released directly.
        if (WebViewRegistry.getView(txId) === webView) WebViewRegistry.destroyView(txId) else webView?.release()
        super.onDestroy()
    }

    /**
     * extras runs on the same bundle after the action is put, so action 3005 carries the earn type
     * and amount beside it.
     */
    private fun report(action: Int, extras: Bundle.() -> Unit = {}) {
        receiver?.send(1003, Bundle().apply {
            putInt("adrop_rewarded_action", action)
            extras()
        })
    }
}
