/*
 * Shows popup ads as RecyclerView pages, each holding the web view cached for that ad in
 * WebViewRegistry. With two or more ads, the item count is Int.MAX_VALUE and positions wrap by
 * modulo, so paging loops. Binding reuses the cached view when it has no parent. Otherwise it
 * builds a new PopupAdWebView from the ad's HTML, and it falls back to a white page when nothing
 * is cached. Taps open the ad's destination URL and then call onClicked, and recycling detaches
 * the web view so a later bind can attach it again.
 */
package adrop.popup

import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.ads.RequestAd
import app.config2.UrlOpener
import io.adrop.ads.R
import util.singleton.AdropSdk
import app.webclient.WebViewRegistry

internal class PopupAdAdapter(
    private val items: ArrayList<RequestAd>,
    private val onClicked: (RequestAd) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    init {
        // Ids come from the ad id's hash, so every wrapped position of one ad shares an id. With 3
        // ads, positions 1 and 4 both map to items[1].
        setHasStableIds(true)
    }

    // With more than one ad the list loops endlessly
    override fun getItemCount(): Int {
        // Zero or one ad returns the real size, so a single ad is one page that does not loop.
        return if (items.isEmpty() || items.size == 1) items.size else Int.MAX_VALUE
    }

    override fun getItemId(position: Int): Long {
        val ad = items[position % items.size]
        return ad.id.hashCode().toLong()
    }

    private fun bindAd(
        holder: PopupAdViewHolder,
        position: Int,
    ) {
        // Same modulo mapping as getItemId: position 5 with 2 ads binds items[1].
        val ad = items[position % items.size]

        val webView = WebViewRegistry.getView(ad.id)
        webView?.let {
            holder.container.apply {
                // Clears the click listener and background a previous bind may have left on the
                // reused container.
                setOnClickListener(null)
                setBackgroundColor(Color.TRANSPARENT)
            }

            holder.container.run {
                // The cached view is still attached elsewhere, so a fresh one is built from the ad's HTML
                if (it.parent != null) {
                    val html = ad.creative
                    // The new view is built with the SDK's context, not the parent's. It allows
                    // JavaScript, DOM storage and media playback without a gesture, prefers cached
                    // resources, and fixes text zoom at 100%.
                    PopupAdWebView(AdropSdk.getInstance().context, null).apply {
                        with(settings) {
                            javaScriptEnabled = true
                            mediaPlaybackRequiresUserGesture = false
                            domStorageEnabled = true
                            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                            textZoom = 100
                        }

                        loadDataWithBaseURL(
                            "https://ads.example",
                            html.orEmpty(),
                            "text/html",
                            "UTF-8",
                            null,
                        )
                    }
                } else {
                    it
                }.let { wv ->
                    wv.apply {
                        // A software layer and disabled scrolling and overscroll keep the creative
                        // as a fixed page.
                        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                        isVerticalScrollBarEnabled = false
                        isHorizontalScrollBarEnabled = false
                        overScrollMode = View.OVER_SCROLL_NEVER
                        // onTouch consumes every event, so the web view's own touch handling never
                        // sees it. ACTION_UP becomes performClick, which fires the listener below.
                        setOnTouchListener(::onTouch)

                        setOnClickListener { onAdClick(holder, ad, onClicked, it) }
                        // Old children are removed first so the container holds only this ad.
                        // addView throws if the view already has a parent, which is why an
                        // attached cached view is replaced by a fresh one.
                        holder.container.removeAllViews()
                        holder.container.addView(
                            wv,
                            FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        )
                    }
                }
            }
        } ?: run {
            // With no cached view, the page stays empty on a white background.
            holder.container.setBackgroundColor(Color.WHITE)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val context = parent.context
        val view =
            LayoutInflater
                .from(context)
                .inflate(R.layout.item_adrop_popup_ad, parent, false)

        return PopupAdViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        bindAd(holder as PopupAdViewHolder, position)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as PopupAdViewHolder
        super.onViewRecycled(holder)
        // Detaching the web view frees the registry's cached instance, so the next bind can reuse
        // it instead of building a copy.
        val webView: WebView? = findWebView(viewHolder.container)
        if (webView != null) {
            val parent = webView.parent
            parent?.let { p ->
                (p as ViewGroup).removeView(webView)
            }
        }
    }

    private companion object {
        private fun onTouch(
            view: View,
            event: MotionEvent,
        ): Boolean {
            when (event.action) {
                MotionEvent.ACTION_UP -> view.performClick()
                else -> { /* no-op */
                }
            }
            // Returning true marks every touch as consumed, including those other than ACTION_UP.
            return true
        }

        private fun onAdClick(
            holder: PopupAdViewHolder,
            ad: RequestAd,
            onClicked: (RequestAd) -> Unit,
            view: View,
        ) {
            val context = holder.itemView.context

            // The destination opens before onClicked receives the ad.
            UrlOpener.open(context, ad.destinationURL)
            onClicked(ad)
        }

        private fun findWebView(view: View): WebView? {
            // Depth-first search that returns the first WebView found, checking the view itself
            // before its children.
            if (view is WebView) return view
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    val wv = findWebView(child)
                    wv?.let { return wv }
                }
            }

            return null
        }
    }
}
