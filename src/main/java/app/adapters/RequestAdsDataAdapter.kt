/*
 * Reads and writes the top-level response data that holds a single optional ad under the key
 * requestAd.
 */
package app.adapters

import app.ads.Ad
import app.ads.ApiData
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

internal object RequestAdsDataAdapter : Adapter<ApiData> {
    /**
     * Single-entry list, so only index 0 stores a value; every other result ends the loop.
     */
    val requestAdNames = listOf("requestAd")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ApiData {
        var requestAd: Ad? = null
        while (true) {
            when(reader.selectName(requestAdNames)) {
                // obj() handles the nested object's braces around AdAdapter, and nullable() lets a
                // JSON null become a null requestAd.
                0 -> requestAd = AdAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return ApiData(
                requestAd = requestAd
        )
    }

    /**
     * Writes the same key and wrapping as fromJson reads.
     */
    override fun toJson(writer: JsonWriter, adapters: CustomScalarAdapters, value: ApiData) {
        writer.name("requestAd")
        AdAdapter.obj().nullable().toJson(writer, adapters, value.requestAd)
    }
}
