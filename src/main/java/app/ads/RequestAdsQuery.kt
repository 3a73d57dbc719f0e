/*
 * Describes the RequestAds GraphQL query: its document, its one input variable and the adapter
 * that parses the reply. Apollo calls serializeVariables to write the input object and then uses
 * adapter() to turn the response into AdResponseData.
 */
package app.ads

import app.adapters.AdsRequestAdapter
import app.request.AdRequest
import app.request.QueryType
import app.request.adapter.AdRequestAdapter
import graphql.query.RequestAdsSelections
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

data class RequestAdsQuery(val input: AdRequest) : Query<AdResponseData> {
    override fun id(): String = "120c16ca2241e4590ea5474c5d899f1e98c06bdd78c14b35f0df64e6de7b68c5"

    /**
     * The field order here must match the order AdsRequestAdapter and
     * RequestAdsSelections expect.
     */
    override fun document(): String = "query RequestAds(\$input: AdRequest!) { requestAds(input: \$input) { id format creative callToAction destinationURL creativeSize { w h } campaignStartTime campaignEndTime splashCloseTime } }"



    /**
     * Must match the operation name written in document().
     */
    override fun name(): String = "RequestAds"

    /**
     * The key "input" must match the $input variable in document(); obj() wraps AdRequestAdapter
     * so the AdRequest is written as a nested JSON object.
     */
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        writer.name("input")
        AdRequestAdapter.obj().toJson(writer, customScalarAdapters, input)
    }

    /**
     * obj() makes AdsRequestAdapter read the enclosing data object's braces.
     */
    override fun adapter(): Adapter<AdResponseData> = AdsRequestAdapter.obj()

    /**
     * Builds the root field named data of QueryType with the selections that describe the reply's
     * shape.
     */
    override fun rootField(): CompiledField {
        val selections = RequestAdsSelections.selections
        return CompiledField.Builder("data", QueryType.type)
            .selections(selections)
            .build()
    }
}
