/*
 * Fills a splash view with a loaded ad's transaction id, creative id and close delay, then shows
 * its creative on the SDK executor.
 */
package ads.splash

import io.adrop.ads.splash.AdropSplashAdView
import util.singleton.AdropSdk

internal class AdLoadCallback(
    private val view: AdropSplashAdView,
) : ((AdTransaction?) -> Unit) {
  override fun invoke(ad: AdTransaction?) = onAdLoaded(ad)

  private fun onAdLoaded(ad: AdTransaction?) {
    view.txId = ad?.txId ?: ""
    // The creative id is the txId after its last colon, then after the first underscore:
    // "u:c_12_3" gives "12_3", and a txId with no underscore gives empty.
    view.creativeId = ad?.txId
        ?.substringAfterLast(":")
        ?.substringAfter("_", "") ?: ""
    view.closeDelayMs = ad?.closeTime ?: 2000

    AdropSdk.getInstance().executor()
        .execute {
          showAdOnView(view, ad)
        }
  }

  private companion object {
    fun showAdOnView(
        view: AdropSplashAdView,
        ad: AdTransaction?
    ) = view.show(ad?.creative ?: "")
  }
}
