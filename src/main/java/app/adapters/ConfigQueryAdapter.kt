package app.adapters

import app.ads.ConfigData
import app.ads.ConfigQuery

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

/**
 * Holds the getRemoteConfig result, which may be null, and reads it with RemoteConfigAdapter.
 */
object ConfigQueryAdapter : Adapter<ConfigQuery> {
  val FIELD_NAMES = listOf("getRemoteConfig")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      ConfigQuery {
    var config: ConfigData? = null
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> config = RemoteConfigAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return ConfigQuery(
      config = config
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      value: ConfigQuery) {
    writer.name("getRemoteConfig")
    RemoteConfigAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.config)
  }
}
