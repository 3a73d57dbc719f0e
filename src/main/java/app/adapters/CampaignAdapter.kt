/*
 * Maps one RequestAd campaign object to and from JSON. fromJson reads its nine keys by their
 * position in FIELD_NAMES, and toJson writes them back in the same order. The reader or writer
 * must already be inside the object, which AdsRequestAdapter arranges by wrapping this adapter
 * with obj(). Unlike AdAdapter, format stays a raw Int here, with no AdFormat lookup.
 */
package app.adapters

import app.ads.RequestAd
import app.ads.CreativeSize

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object CampaignAdapter : Adapter<RequestAd> {
  /**
   * The branch numbers in fromJson are indices into this list, so reordering it changes which
   * variable each key fills.
   */
  val FIELD_NAMES = listOf("id", "format", "creative", "callToAction", "destinationURL", "creativeSize", "campaignStartTime", "campaignEndTime", "splashCloseTime")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAd {
    var id: String? = null
    var format: Int? = null
    var creative: String? = null
    var callToAction: String? = null
    var destinationURL: String? = null
    var creativeSize: CreativeSize? = null
    // The two campaign times are untyped: NullableAnyAdapter keeps whatever JSON value arrives,
    // such as a number, string, map or list, and toJson writes it back through the same adapter.
    var campaignStartTime: Any? = null
    var campaignEndTime: Any? = null
    var splashCloseTime: Int? = null
    while (true) {
      // selectName returns the key's index in FIELD_NAMES; any other result, such as the end of
      // the object, falls to else and stops reading.
      when (reader.selectName(FIELD_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> format = NullableIntAdapter.fromJson(reader, customScalarAdapters)
        2 -> creative = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        3 -> callToAction = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        4 -> destinationURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        // creativeSize here is read with SizeAdapter, while AdAdapter reads the same CreativeSize
        // type with CreativeSizeAdapter.
        5 -> creativeSize = SizeAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        6 -> campaignStartTime = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
        7 -> campaignEndTime = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
        8 -> splashCloseTime = NullableIntAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // id!! throws NullPointerException if no id key was read; every other field may stay null.
    return RequestAd(
      id = id!!,
      format = format,
      creative = creative,
      callToAction = callToAction,
      destinationURL = destinationURL,
      creativeSize = creativeSize,
      campaignStartTime = campaignStartTime,
      campaignEndTime = campaignEndTime,
      splashCloseTime = splashCloseTime
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      value: RequestAd) {
    // All nine keys are written, with null for values that are unset.
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("format")
    NullableIntAdapter.toJson(writer, customScalarAdapters, value.format)
    writer.name("creative")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.creative)
    writer.name("callToAction")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.callToAction)
    writer.name("destinationURL")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.destinationURL)
    writer.name("creativeSize")
    SizeAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.creativeSize)
    writer.name("campaignStartTime")
    NullableAnyAdapter.toJson(writer, customScalarAdapters, value.campaignStartTime)
    writer.name("campaignEndTime")
    NullableAnyAdapter.toJson(writer, customScalarAdapters, value.campaignEndTime)
    writer.name("splashCloseTime")
    NullableIntAdapter.toJson(writer, customScalarAdapters, value.splashCloseTime)
  }
}
