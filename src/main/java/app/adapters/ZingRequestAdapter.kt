/*
 * Handles the response wrapper whose only key, requestZing, holds one RequestZing object, which
 * CreativeAdapter reads and writes through obj(). A JSON null and a missing key both leave
 * requestZing null.
 */
package app.adapters

import app.ads.RequestZing
import app.ads.RequestZingData

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object ZingRequestAdapter : Adapter<RequestZingData> {
  val FIELD_NAMES = listOf("requestZing")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      RequestZingData {
    var requestZing: RequestZing? = null
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        // obj() opens and closes the nested object around CreativeAdapter, which itself reads only
        // the keys inside it.
        0 -> requestZing = CreativeAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return RequestZingData(
      requestZing = requestZing
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      value: RequestZingData) {
    writer.name("requestZing")
    CreativeAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.requestZing)
  }
}
