package app.request.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

/**
 * Writes the request's untyped loc value, a map of field names to values, inside the braces that
 * obj() adds.
 */
object LocationAdapter : Adapter<Any> {
  /**
   * Input only: reading this type back is always an error.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Any {
    error("Input type used in output position")
  }

  /**
   * value must be a Map, or the cast throws. Keys are written through toString().
   */
  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: Any
  ) {
    (value as Map<*, *>).forEach { (name, field) ->
      writer.name(name.toString())
      // Each value is written by its runtime type, and nulls are written too.
      NullableAnyAdapter.toJson(writer, customScalarAdapters, field)
    }
  }
}
