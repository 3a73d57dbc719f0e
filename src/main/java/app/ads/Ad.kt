package app.ads

import model.AdFormat

/**
 * Fields mirror the requestAd selection set; every field except id is nullable. format is the
 * server's format number read as an AdFormat ordinal.
 */
internal data class Ad(
    val id: String,
    val creative: String?,
    val action: Int?,
    val format: AdFormat?,
    val icon: String?,
    val cover: String?,
    val advertiser: String?,
    val advertiserURL: String?,
    val body: String?,
    val headline: String?,
    val callToAction: String?,
    val destinationURL: String?,
    val accountTag: String?,
    val creativeTag: String?,
    val profile: AdProfileData?,
    val extra: List<NativeAdExtraItem?>?,
    val asset: String?,
    val splashCloseTime: Int?,
    val creativeSize: CreativeSize?
)
