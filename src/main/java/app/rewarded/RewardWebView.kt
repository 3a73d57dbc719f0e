/*
 * Banner web view variant whose MRAID controller is a RewardWebViewCallback that holds only a weak
 * reference back to the view, and which exposes reward and mute listeners.
 */
package app.rewarded

import android.content.Context
import android.util.AttributeSet
import app.webcallback.WebViewListener
import app.webview.BannerWebView
import java.lang.ref.WeakReference

class RewardWebView(context: Context, set: AttributeSet?) : BannerWebView(context, set) {

    var rewardRequestedListener: ((type: Int, amount: Int) -> Unit)? = null
    var muteRequestedListener: ((muted: Boolean) -> Unit)? = null

    init {
        _mraidController = RewardWebViewCallback(WeakReference(this))
    }

    override fun getMraidController(): WebViewListener {
        // Falls back to a fresh callback if the field was cleared, without storing it.
        return _mraidController ?: RewardWebViewCallback(WeakReference(this))
    }

    fun setOnRewardRequestedListener(listener: ((type: Int, amount: Int) -> Unit)?) {
        this.rewardRequestedListener = listener
    }

    fun setOnMuteRequestedListener(listener: ((muted: Boolean) -> Unit)?) {
        this.muteRequestedListener = listener
    }

    override fun release() {
        // The listeners are dropped before the parent release so the view no longer holds them.
        rewardRequestedListener = null
        muteRequestedListener = null
        super.release()
    }
}
