package app.ads

import app.adapters.RequestAdsDataAdapter
import app.request.AdRequest
import app.request.QueryType
import app.request.adapter.AdRequestAdapter
import graphql.query.RequestAdSelections
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

/**
 * The single-ad lookup: requestAd with the full creative, profile, extra and size fields.
 */
internal data class LookupQuery(val input: AdRequest) : Query<ApiData> {
    /**
     * SHA-256 of the document below.
     */
    override fun id(): String = "445f9fc9a4de9f9212516ce6bbe6d4eb2bfb742680fad7f419914ddee534df37"

    /**
     * The field order here must match RequestAdsDataAdapter, AdAdapter and RequestAdSelections.
     */
    override fun document(): String = "query RequestAd(\$input: AdRequest!) { requestAd(input: \$input) { id creative action format icon cover advertiser advertiserURL body headline callToAction destinationURL accountTag creativeTag profile { displayLogo displayName link } extra { id text } asset splashCloseTime creativeSize { w h } } }"

    override fun name(): String = "RequestAd"

    /**
     * input is always written, since the document declares it non-null (AdRequest!).
     */
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        writer.name("input")
        AdRequestAdapter.obj().toJson(writer, customScalarAdapters, input)
    }

    /**
     * Reads the data object into ApiData; requestAd is null when the server has no ad for the
     * unit.
     */
    override fun adapter(): Adapter<ApiData> = RequestAdsDataAdapter.obj()

    /**
     * Describes the response for Apollo's normalized cache: the root is typed as the Query type,
     * and RequestAdSelections gives its fields.
     */
    override fun rootField(): CompiledField {
        return CompiledField.Builder("data", QueryType.type)
            .selections(RequestAdSelections.selections)
            .build()
    }
}
