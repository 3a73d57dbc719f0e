/*
 * Reads and writes a RequestZing from the four keys id, creative, format and destinationURL.
 * ZingRequestAdapter uses it inside its requestZing object. Keys are matched by their index in
 * FIELD_NAMES, and only id is required.
 */
package app.adapters

import app.ads.RequestZing

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object CreativeAdapter : Adapter<RequestZing> {
  val FIELD_NAMES = listOf("id", "creative", "format", "destinationURL")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestZing
      {
    var id: String? = null
    var creative: String? = null
    var format: Int? = null
    var destinationURL: String? = null
    while (true) {
      // selectName returns the key's index in FIELD_NAMES; any other result, such as the end of
      // the object, ends the loop.
      when (reader.selectName(FIELD_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> creative = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        2 -> format = NullableIntAdapter.fromJson(reader, customScalarAdapters)
        3 -> destinationURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // A missing id makes id!! throw NullPointerException. format stays a raw Int with no enum
    // lookup.
    return RequestZing(
      id = id!!,
      creative = creative,
      format = format,
      destinationURL = destinationURL
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      value: RequestZing) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("creative")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.creative)
    writer.name("format")
    NullableIntAdapter.toJson(writer, customScalarAdapters, value.format)
    writer.name("destinationURL")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.destinationURL)
  }
}
