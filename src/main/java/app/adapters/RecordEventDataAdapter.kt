package app.adapters

import app.ads.RecordEventData

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

/**
 * Holds the invoke result, which may be null, and reads it with InvokeResultAdapter.
 */
object RecordEventDataAdapter : Adapter<RecordEventData> {
  val FIELD_NAMES = listOf("invoke")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      RecordEventData {
    var invoke: RecordEventData.RecordEvent? = null
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> invoke = InvokeResultAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return RecordEventData(
      recordEvent = invoke
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      value: RecordEventData) {
    writer.name("invoke")
    InvokeResultAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.recordEvent)
  }
}
