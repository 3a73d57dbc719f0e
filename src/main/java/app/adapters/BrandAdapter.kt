/*
 * Converts brand details between Apollo JSON and AdProfileData as three nullable strings. Neither
 * method opens or closes the JSON object, so the caller must already be positioned inside it. A
 * key that never appears leaves its field null instead of failing.
 */
package app.adapters

import app.ads.AdProfileData
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object BrandAdapter : Adapter<AdProfileData> {
    /**
     * The index of each name is the branch number in fromJson, so reordering this list without the
     * when branches would swap fields.
     */
    val fieldNames = listOf("displayLogo", "displayName", "link")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AdProfileData {
        var displayLogo: String? = null
        var displayName: String? = null
        var link: String? = null

        // Keys may come in any order, e.g. link then displayLogo fills both and leaves displayName
        // null; the loop stops on any index outside 0 to 2.
        while (true) {
            when(reader.selectName(fieldNames)) {
                0 -> displayLogo = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> displayName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                2 -> link = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return AdProfileData(
            displayLogo = displayLogo,
            displayName = displayName,
            link = link
        )
    }

    /**
     * Writes all three names in a fixed order even when the value is null, so fromJson reads the
     * output back unchanged.
     */
    override fun toJson(writer: JsonWriter, adapters: CustomScalarAdapters, value: AdProfileData) {
        writer.name("displayLogo")
        NullableStringAdapter.toJson(writer, adapters, value.displayLogo)
        writer.name("displayName")
        NullableStringAdapter.toJson(writer, adapters, value.displayName)
        writer.name("link")
        NullableStringAdapter.toJson(writer, adapters, value.link)
    }
}
