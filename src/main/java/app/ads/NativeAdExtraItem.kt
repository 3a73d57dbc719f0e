package app.ads

/**
 * One entry of the ad's extra list: the item's id and its text.
 */
data class NativeAdExtraItem(
    val id: String?,
    val text: String?
)
