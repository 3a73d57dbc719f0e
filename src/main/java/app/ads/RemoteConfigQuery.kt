package app.ads

import app.adapters.ConfigQueryAdapter
import app.request.QueryType
import app.request.RemoteConfigInput
import app.request.adapter.RemoteConfigInputAdapter
import graphql.query.RemoteConfigSelections
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

/**
 * getRemoteConfig: the display tag, its macro, the active flag and the server's time.
 */
data class RemoteConfigQuery(val input: RemoteConfigInput) : Query<ConfigQuery> {
    /**
     * SHA-256 of the document below.
     */
    override fun id(): String = "05a7f367f14675757851d95a0422f2264bc7e968d7171e27cc6520791d772808"

    /**
     * The four fields become ConfigData's html, markup, active and timestamp; resAt stays untyped
     * as Any?.
     */
    override fun document(): String = "query RemoteConfig(\$input: RemoteConfigInput!) { getRemoteConfig(input: \$input) { displayTag displayTagMacro active resAt } }"

    override fun name(): String = "RemoteConfig"

    /**
     * input is required (RemoteConfigInput!), so it is written with no Absent check.
     */
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        writer.name("input")
        RemoteConfigInputAdapter.obj().toJson(writer, customScalarAdapters, input)
    }

    /**
     * Parses into ConfigQuery, whose config is null when the server sent no remote config.
     */
    override fun adapter(): Adapter<ConfigQuery> = ConfigQueryAdapter.obj()

    override fun rootField(): CompiledField {
        return CompiledField.Builder("data", QueryType.type)
            .selections(RemoteConfigSelections.selections)
            .build()
    }
}
