package app.adapters

import app.ads.RecordEventData

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

/**
 * Reads and writes one invoke Result; its required message is the event's status.
 */
object InvokeResultAdapter : Adapter<RecordEventData.RecordEvent> {
  val FIELD_NAMES = listOf("message")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      RecordEventData.RecordEvent {
    var message: String? = null
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> message = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return RecordEventData.RecordEvent(
      status = message!!
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      value: RecordEventData.RecordEvent) {
    writer.name("message")
    StringAdapter.toJson(writer, customScalarAdapters, value.status)
  }
}
