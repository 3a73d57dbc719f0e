/*
 * Writes a RemoteConfigInput into an open JSON object: the three required strings uid, sdkv and
 * tagHash in that order, then metaInfo and production only when they are Present. toJson opens no
 * object of its own, and fromJson always throws because the type is only serialized.
 */
package app.request.adapter

import app.request.RemoteConfigInput
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.present
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object RemoteConfigInputAdapter : Adapter<RemoteConfigInput> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      RemoteConfigInput {
    error("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: RemoteConfigInput
  ) {
    writer.name("uid")
    StringAdapter.toJson(writer, customScalarAdapters, value.uid)
    writer.name("sdkv")
    StringAdapter.toJson(writer, customScalarAdapters, value.sdkv)
    writer.name("tagHash")
    StringAdapter.toJson(writer, customScalarAdapters, value.tagHash)
    // An Absent metaInfo is omitted, while Present(null) writes an explicit null.
    if (value.metaInfo is Optional.Present) {
      writer.name("metaInfo")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.metaInfo)
    }
    // For example, Optional.Present(false) writes "production": false, and Absent writes nothing.
    if (value.production is Optional.Present) {
      writer.name("production")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters, value.production)
    }
  }
}
