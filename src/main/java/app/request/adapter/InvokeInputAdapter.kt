/*
 * Writes an InvokeInput as name/value pairs into an already opened JSON object: uid, then key,
 * then value only when it is Present, then time. fromJson always throws, because the type is used
 * only for input.
 */
package app.request.adapter

import app.request.InvokeInput
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.present
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object InvokeInputAdapter : Adapter<InvokeInput> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      InvokeInput {
    error("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: InvokeInput
  ) {
    writer.name("uid")
    StringAdapter.toJson(writer, customScalarAdapters, value.uid)
    writer.name("key")
    StringAdapter.toJson(writer, customScalarAdapters, value.key)
    // A Present(null) value writes "value": null, while Absent leaves the key out.
    if (value.value is Optional.Present) {
      writer.name("value")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.value)
    }
    writer.name("time")
    // AnyAdapter writes time according to its runtime type, for example a Long as a number or a
    // String as a string.
    AnyAdapter.toJson(writer, customScalarAdapters, value.time)
  }
}
