/*
 * Pairs an ad unit id with its format; toString prints both fields.
 */
package model

internal data class AdUnit(
    val id: String,
    val format: AdFormat,
) {

    override fun toString(): String {
        return "AdUnit(id=$id, format=$format)"
    }
}
