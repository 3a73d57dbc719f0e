/*
 * Converts a width and height pair, stored under the keys w and h, to and from CreativeSize for
 * CampaignAdapter. Both values are optional doubles, so an empty object gives CreativeSize with w
 * and h both null. toJson always writes both keys, using null when a value is unset.
 */
package app.adapters

import app.ads.CreativeSize

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableDoubleAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object SizeAdapter : Adapter<CreativeSize> {
  val FIELD_NAMES = listOf("w", "h")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreativeSize {
    var w: Double? = null
    var h: Double? = null
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        // Each value is parsed as a double, so a JSON integer such as 320 is read as 320.0.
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

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreativeSize) {
    writer.name("w")
    NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.w)
    writer.name("h")
    NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.h)
  }
}
