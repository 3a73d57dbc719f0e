/*
 * Describes the RequestZing GraphQL query, which sends the same AdRequest input as RequestAds but
 * selects a smaller set of ad fields. Apollo writes the variables through serializeVariables and
 * parses the reply into RequestZingData with ZingRequestAdapter.
 */
package app.ads

import app.adapters.ZingRequestAdapter
import app.request.AdRequest
import app.request.QueryType
import app.request.adapter.AdRequestAdapter
import graphql.query.RequestZingSelections
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

data class RequestZingQuery(val input: AdRequest) : Query<RequestZingData> {
    override fun id(): String = "879656fd7f31969afa11b664bcdc0088accbbb496c2a4446cf3109d33d5d1519"

    /**
     * Selects fewer fields than RequestAds; ZingRequestAdapter must read the same set.
     */
    override fun document(): String = "query RequestZing(\$input: AdRequest!) { requestZing(input: \$input) { id creative format destinationURL } }"



    /**
     * Must match the operation name in document().
     */
    override fun name(): String = "RequestZing"

    /**
     * Writes the AdRequest under "input", the name document() declares as $input, as a nested
     * object.
     */
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        writer.name("input")
        AdRequestAdapter.obj().toJson(writer, customScalarAdapters, input)
    }

    /**
     * The obj() wrapper consumes the data object's braces around ZingRequestAdapter.
     */
    override fun adapter(): Adapter<RequestZingData> = ZingRequestAdapter.obj()

    /**
     * Root field named data of QueryType, carrying the selections that mirror the fields in
     * document().
     */
    override fun rootField(): CompiledField {
        val selections = RequestZingSelections.selections
        return CompiledField.Builder("data", QueryType.type)
            .selections(selections)
            .build()
    }
}
