package app.ads

/**
 * The remote config: html is the display tag, markup its macro, timestamp the server's resAt.
 */
data class ConfigData(
    val html: String,
    val markup: String,
    val active: Boolean,
    val timestamp: Any?
)
