/*
 * Requests one zing ad for the banner's format and stores it on the controller. It then dispatches
 * VALID or INVALID together with the request's error code, and loads the creative HTML when
 * present.
 */
package app.zing

import app.ads.RequestZingData
import app.ads.RequestZingQuery
import app.request.AdRequest
import com.apollographql.apollo3.api.Optional
import io.adrop.ads.model.ZingFormat
import model.AdEvent
import util.singleton.AdropSdk

/**
 * request API를 통해 zing 데이터 fetch
 */
internal suspend fun fetchAdJob(
    adropSdk: AdropSdk,
    controller: ZingBannerWebView,
) {
    val apiClient = adropSdk.apiClient()

    val parentBanner = ZingBannerWebView.resolveParentBanner(controller)
    // Falls back to FEED when no parent banner resolves or its format is null.
    val format = parentBanner?.format ?: ZingFormat.FEED

    val uid = AdropSdk.getInstance().configStore().uid
    val query = RequestZingQuery(
        AdRequest(
            uid = uid,
            unit = Optional.present(format.name)
        )
    )

    // The query runs through getClient(3) and executeWithRetry; the result carries a possibly null
    // response and an error code.
    val result = apiClient.apiClient.executeWithRetry(
        apiClient.apiClient.getClient(3).query(query),
    )

    val errorCode = result.errorCode
    val ad = (result.response?.data as RequestZingData?)?.requestZing

    // The ad is assigned even when null, clearing any earlier ad before listeners get the event.
    controller.ad = ad
    val event = if (ad != null) AdEvent.VALID else AdEvent.INVALID
    controller.dispatchEvent(event, errorCode)

    val creativeHtml = ad?.creative
    // A valid ad without creative HTML still dispatches VALID but loads nothing.
    if (ad != null && creativeHtml != null) {
        controller.loadAd(creativeHtml)
    }
}
