/*
 * Holds the four fields selected by the requestZing query; only id is required.
 */
package app.ads

data class RequestZing(
    val id: String,
    val creative: String?,
    val format: Int?,
    val destinationURL: String?
)
