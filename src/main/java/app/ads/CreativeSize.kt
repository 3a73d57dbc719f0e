package app.ads

/**
 * A creative's width and height; either may be missing.
 */
data class CreativeSize(
    val w: Double?,
    val h: Double?
)
