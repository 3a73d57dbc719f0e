/*
 * Serializes a ScreenSize into Apollo GraphQL input JSON, writing only the dimensions that are
 * set. Reading one back from a response always throws.
 */
package app.request.adapter

import app.request.ScreenSize
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableDoubleAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

object SizeAdapter : Adapter<ScreenSize> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      ScreenSize {
    // ScreenSize is input-only, so any attempt to parse one fails here with IllegalStateException.
    error("Input type used in output position")
  }

  /**
   * An Absent dimension writes no key; Present(null) writes the key with a JSON null.
   */
  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: ScreenSize
  ) {
    if (value.width is Optional.Present) {
      writer.name("width")
      // present() lets the nullable double adapter take an Optional and write its value, so
      // Present(412.0) writes "width": 412.0.
      NullableDoubleAdapter.present().toJson(writer, customScalarAdapters, value.width)
    }
    if (value.height is Optional.Present) {
      writer.name("height")
      NullableDoubleAdapter.present().toJson(writer, customScalarAdapters, value.height)
    }
  }
}
