/*
 * Converts a creative's width and height between Apollo JSON and CreativeSize as nullable doubles,
 * working inside an object the caller has already opened.
 */
package app.adapters

import app.ads.CreativeSize
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableDoubleAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object CreativeSizeAdapter : Adapter<CreativeSize> {
    /**
     * Position 0 is w and 1 is h, matching the when branches below.
     */
    val fieldNames = listOf("w", "h")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreativeSize {
        var w: Double? = null
        var h: Double? = null

        // An input of only {"h": 50} gives w = null and h = 50.0; the loop ends on any index other
        // than 0 or 1.
        while (true) {
            when(reader.selectName(fieldNames)) {
                0 -> w = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
                1 -> h = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return CreativeSize(
            w = w,
            h = h
        )
    }

    /**
     * Always writes both keys, with JSON null for a missing dimension.
     */
    override fun toJson(writer: JsonWriter, adapters: CustomScalarAdapters, value: CreativeSize) {
        writer.name("w")
        NullableDoubleAdapter.toJson(writer, adapters, value.w)
        writer.name("h")
        NullableDoubleAdapter.toJson(writer, adapters, value.h)
    }
}
