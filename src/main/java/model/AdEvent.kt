package model

/**
 * What happened to an ad. AD_TRY, AD_IMPR and AD_CLICK are also sent to the server by name.
 */
internal enum class AdEvent {
    /**
     * Renaming any of these first three changes what the server receives.
     */
    AD_TRY,
    AD_IMPR,
    AD_CLICK,
    VALID,
    INVALID,
    OPEN,
    OPEN_INVALID,
    CLOSE,
}
