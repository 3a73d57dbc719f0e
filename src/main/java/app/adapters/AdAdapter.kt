/*
 * Converts an Ad between its JSON object form and the Ad model. fromJson reads fields by name, and
 * toJson writes them back in the order FIELD_NAMES lists them. Nested values go through
 * BrandAdapter, TextAdapter and CreativeSizeAdapter, each wrapped with obj() and nullable(), so
 * those adapters see only the inside of their own object. Neither method opens or closes the outer
 * object itself. A caller must first place the reader or writer inside it, for example by wrapping
 * this adapter with obj().
 */
package app.adapters

import app.ads.Ad
import app.ads.AdProfileData
import app.ads.CreativeSize
import app.ads.NativeAdExtraItem

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import model.AdFormat

/**
 * Declared internal, unlike the other adapters shown, so it is visible only within its module.
 */
internal object AdAdapter : Adapter<Ad> {
  /**
   * The index of each name here is the number selectName returns, so the when branches 0 to 18
   * below must follow this order; inserting a name shifts every later branch.
   */
  val FIELD_NAMES = listOf("id", "creative", "action", "format", "icon", "cover", "advertiser", "advertiserURL", "body", "headline", "callToAction", "destinationURL", "accountTag", "creativeTag", "profile", "extra", "asset", "splashCloseTime", "creativeSize")

  /**
   * Every field starts as null, so a key absent from the JSON leaves its value null, and a key
   * that appears twice keeps the last value read.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Ad {
    var id: String? = null
    var creative: String? = null
    var action: Int? = null
    var format: Int? = null
    var icon: String? = null
    var cover: String? = null
    var advertiser: String? = null
    var advertiserURL: String? = null
    var body: String? = null
    var headline: String? = null
    var callToAction: String? = null
    var destinationURL: String? = null
    var accountTag: String? = null
    var creativeTag: String? = null
    var profile: AdProfileData? = null
    var extra: List<NativeAdExtraItem?>? = null
    var asset: String? = null
    var splashCloseTime: Int? = null
    var creativeSize: CreativeSize? = null
    // selectName gives the position of the next key in FIELD_NAMES; any other result, such as
    // reaching the end of the object, falls to else and ends the loop.
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        // id uses the non-null StringAdapter, so a JSON null here throws instead of storing null.
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> creative = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        2 -> action = NullableIntAdapter.fromJson(reader, customScalarAdapters)
        3 -> format = NullableIntAdapter.fromJson(reader, customScalarAdapters)
        4 -> icon = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        5 -> cover = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        6 -> advertiser = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        7 -> advertiserURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        8 -> body = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        9 -> headline = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        10 -> callToAction = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        11 -> destinationURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        12 -> accountTag = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        13 -> creativeTag = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        14 -> profile = BrandAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        // extra is an optional list whose items may each be null; for example, an array holding
        // one object and then null gives a two-item list with a null second entry.
        15 -> extra = TextAdapter.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
        16 -> asset = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        17 -> splashCloseTime = NullableIntAdapter.fromJson(reader, customScalarAdapters)
        18 -> creativeSize = CreativeSizeAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // id!! throws NullPointerException when no id key was read. format arrives as an ordinal: 0
    // maps to the first AdFormat entry, and a negative number or one at or past entries.size maps
    // to null rather than throwing.
    return Ad(
      id = id!!,
      creative = creative,
      action = action,
      format = format?.let { AdFormat.entries.getOrNull(it) },
      icon = icon,
      cover = cover,
      advertiser = advertiser,
      advertiserURL = advertiserURL,
      body = body,
      headline = headline,
      callToAction = callToAction,
      destinationURL = destinationURL,
      accountTag = accountTag,
      creativeTag = creativeTag,
      profile = profile,
      extra = extra,
      asset = asset,
      splashCloseTime = splashCloseTime,
      creativeSize = creativeSize
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      value: Ad) {
    // Every key is written, even when its value is null, so the output always carries all nineteen
    // keys in FIELD_NAMES order.
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("creative")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.creative)
    writer.name("action")
    NullableIntAdapter.toJson(writer, customScalarAdapters, value.action)
    writer.name("format")
    // Writes the ordinal, the inverse of the getOrNull lookup in fromJson; a format that was read
    // as an unknown number became null and is written back as null.
    NullableIntAdapter.toJson(writer, customScalarAdapters, value.format?.ordinal)
    writer.name("icon")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.icon)
    writer.name("cover")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.cover)
    writer.name("advertiser")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.advertiser)
    writer.name("advertiserURL")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.advertiserURL)
    writer.name("body")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.body)
    writer.name("headline")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.headline)
    writer.name("callToAction")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.callToAction)
    writer.name("destinationURL")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.destinationURL)
    writer.name("accountTag")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.accountTag)
    writer.name("creativeTag")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.creativeTag)
    writer.name("profile")
    BrandAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.profile)
    writer.name("extra")
    TextAdapter.obj().nullable().list().nullable().toJson(writer, customScalarAdapters,
        value.extra)
    writer.name("asset")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.asset)
    writer.name("splashCloseTime")
    NullableIntAdapter.toJson(writer, customScalarAdapters, value.splashCloseTime)
    writer.name("creativeSize")
    CreativeSizeAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.creativeSize)
  }
}
