/*
 * Converts an extra native-ad text item between Apollo JSON and NativeAdExtraItem, reading id and
 * text as nullable strings in any order. It works inside an object the caller has already opened,
 * and a missing key leaves its field null.
 */
package app.adapters

import app.ads.NativeAdExtraItem
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TextAdapter : Adapter<NativeAdExtraItem> {
    /**
     * Index 0 is id and 1 is text; the when branches depend on this order.
     */
    val fieldNames = listOf("id", "text")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): NativeAdExtraItem {
        var id: String? = null
        var text: String? = null

        // E.g. {"text": "Buy"} yields id = null and text = "Buy".
        while (true) {
            when(reader.selectName(fieldNames)) {
                0 -> id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> text = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return NativeAdExtraItem(
            id = id,
            text = text
        )
    }

    /**
     * Both keys are always written, null values as JSON null.
     */
    override fun toJson(writer: JsonWriter, adapters: CustomScalarAdapters, value: NativeAdExtraItem) {
        writer.name("id")
        NullableStringAdapter.toJson(writer, adapters, value.id)
        writer.name("text")
        NullableStringAdapter.toJson(writer, adapters, value.text)
    }
}
