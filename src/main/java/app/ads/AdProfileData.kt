package app.ads

/**
 * The ad's profile as it comes over the wire; no field is required.
 */
data class AdProfileData(
    val displayLogo: String?,
    val displayName: String?,
    val link: String?
)
