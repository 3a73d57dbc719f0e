/*
 * Holds one ad from the requestAds selection; only id is required, other fields may be null.
 */
package app.ads

data class RequestAd(
    val id: String,
    val format: Int?,
    val creative: String?,
    val callToAction: String?,
    val destinationURL: String?,
    val creativeSize: CreativeSize?,
    val campaignStartTime: Any?,
    val campaignEndTime: Any?,
    val splashCloseTime: Int?
)
