package app.zing

import android.content.Intent
import app.config2.UrlOpener
import app.webclient.UrlCallback
import io.adrop.ads.zing.AdropZingActivity
import kotlinx.coroutines.launch
import model.AdEvent
import util.singleton.AdropSdk

/**
 * 광고 클릭 (AdropZingActivity) 진입 리스너
 */
internal class BannerClickListener(
    private val controller: ZingBannerWebView,
) : UrlCallback {
    override fun onUrlSelected(url: String) {
        val banner = ZingBannerWebView.resolveParentBanner(controller)

        // inAppBrowser 설정에 따라 분기 처리
        if (banner != null && banner.isInAppBrowser) {
            // The isInAppBrowser flag opens the URL in the in-app activity; otherwise it goes to
            // an external app.
            val intent = Intent(controller.context, AdropZingActivity::class.java)
            // Needed because the context may not be an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("ADROP_ZING_DESTINATION_URL", url)
            controller.context.startActivity(intent)
        } else {
            UrlOpener.open(controller.context, url)
        }

        // The event is dispatched locally on every click, while the server log is sent once per
        // ad.
        controller.ad?.let { creative ->
            val adropSdk = AdropSdk.getInstance()
            adropSdk.launcher().launch { sendClickEventJob(controller, creative, adropSdk) }
            controller.dispatchEvent(AdEvent.AD_CLICK, null)
        }
    }
}
