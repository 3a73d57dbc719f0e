package model

/**
 * An ad's format; the server's `format` number is its ordinal.
 */
internal enum class AdFormat {
    /**
     * Keep this order: NULL holds ordinal 0, so BANNER is 1 and NATIVE is 2.
     */
    NULL,
    BANNER,
    NATIVE,
}
