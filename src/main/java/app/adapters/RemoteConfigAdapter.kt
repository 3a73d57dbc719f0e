package app.adapters

import app.ads.ConfigData

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

/**
 * Reads and writes one RemoteConfig: displayTag, displayTagMacro and active are required, resAt
 * is kept untyped.
 */
object RemoteConfigAdapter : Adapter<ConfigData> {
  val FIELD_NAMES = listOf("displayTag", "displayTagMacro", "active", "resAt")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ConfigData {
    var displayTag: String? = null
    var displayTagMacro: String? = null
    var active: Boolean? = null
    var resAt: Any? = null
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> displayTag = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> displayTagMacro = StringAdapter.fromJson(reader, customScalarAdapters)
        2 -> active = BooleanAdapter.fromJson(reader, customScalarAdapters)
        3 -> resAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return ConfigData(
      html = displayTag!!,
      markup = displayTagMacro!!,
      active = active!!,
      timestamp = resAt
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      value: ConfigData) {
    writer.name("displayTag")
    StringAdapter.toJson(writer, customScalarAdapters, value.html)
    writer.name("displayTagMacro")
    StringAdapter.toJson(writer, customScalarAdapters, value.markup)
    writer.name("active")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.active)
    writer.name("resAt")
    NullableAnyAdapter.toJson(writer, customScalarAdapters, value.timestamp)
  }
}
