/*
 * Serializes an AdRequest into the fields of a GraphQL input object, writing uid first and then
 * each Optional field, in declaration order, only if it is Present. The caller's writer must
 * already be inside an open object, since toJson emits only name/value pairs and neither begins
 * nor ends one. fromJson always throws, so this adapter can only write.
 */
package app.request.adapter

import app.request.AdRequest
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object AdRequestAdapter : Adapter<AdRequest> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AdRequest {
    // Always throws IllegalStateException, because an input type has no JSON to parse.
    error("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: AdRequest
  ) {
    writer.name("uid")
    StringAdapter.toJson(writer, customScalarAdapters, value.uid)
    // Absent skips the key entirely, while Present(null) still writes "unit": null through the
    // nullable adapter, so the two cases stay distinct in the JSON.
    if (value.unit is Optional.Present) {
      writer.name("unit")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.unit)
    }
    if (value.pf is Optional.Present) {
      writer.name("pf")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.pf)
    }
    if (value.lcl is Optional.Present) {
      writer.name("lcl")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.lcl)
    }
    if (value.tz is Optional.Present) {
      writer.name("tz")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.tz)
    }
    if (value.model is Optional.Present) {
      writer.name("model")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.model)
    }
    if (value.osv is Optional.Present) {
      writer.name("osv")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.osv)
    }
    if (value.sdkv is Optional.Present) {
      writer.name("sdkv")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.sdkv)
    }
    if (value.appv is Optional.Present) {
      writer.name("appv")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.appv)
    }
    if (value.size is Optional.Present) {
      writer.name("size")
      // obj() wraps SizeAdapter's output in begin and end object calls, nullable() writes null for
      // a null size, and present() unwraps the Optional before writing.
      SizeAdapter.obj().nullable().present().toJson(writer,
          customScalarAdapters, value.size)
    }
    if (value.loc is Optional.Present) {
      writer.name("loc")
      LocationAdapter.obj().nullable().present().toJson(writer,
          customScalarAdapters, value.loc)
    }
    if (value.portrait is Optional.Present) {
      writer.name("portrait")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters, value.portrait)
    }
    if (value.reqAt is Optional.Present) {
      writer.name("reqAt")
      // NullableAnyAdapter writes reqAt according to its runtime type, such as a string, number,
      // map or list.
      NullableAnyAdapter.present().toJson(writer, customScalarAdapters, value.reqAt)
    }
  }
}
