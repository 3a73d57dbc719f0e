/*
 * Reads and writes the response wrapper that holds a list of RequestAd under the key requestAds.
 * Each list item is handed to CampaignAdapter wrapped with obj(). The list and each of its items
 * may be null, and a missing requestAds key also gives null.
 */
package app.adapters

import app.ads.AdResponseData
import app.ads.RequestAd

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object AdsRequestAdapter : Adapter<AdResponseData> {
  val FIELD_NAMES = listOf("requestAds")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      AdResponseData {
    var requestAds: List<RequestAd?>? = null
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        // A JSON null for the whole list gives null, while null items inside the array stay as
        // null entries.
        0 -> requestAds = CampaignAdapter.obj().nullable().list().nullable()
            .fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return AdResponseData(
      requestAds = requestAds
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      value: AdResponseData) {
    writer.name("requestAds")
    CampaignAdapter.obj().nullable().list().nullable().toJson(writer, customScalarAdapters,
        value.requestAds)
  }
}
