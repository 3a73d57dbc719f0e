package app.ads

import app.adapters.RecordEventDataAdapter
import app.request.InvokeInput
import app.request.MutationType
import app.request.adapter.InvokeInputAdapter
import graphql.query.InvokeSelections
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present

/**
 * invoke: sends one event (uid, key, value, time) and reads back the server's message.
 */
data class RecordEventMutation(val input: Optional<InvokeInput?> = Optional.Absent) : Mutation<RecordEventData> {
    /**
     * SHA-256 of the document below.
     */
    override fun id(): String = "e5ea3deb35348138c94e0c0ea3b8f55e85a3449783555fdac7162eee50e51229"

    /**
     * Here $input is nullable (InvokeInput, no !), which is why the variable may be left out
     * entirely.
     */
    override fun document(): String = "mutation RecordEvent(\$input: InvokeInput) { invoke(input: \$input) { message } }"

    override fun name(): String = "RecordEvent"

    /**
     * An Absent input writes no variable at all.
     */
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        if (input is Optional.Present) {
            writer.name("input")
            // present() unwraps the Present value, and nullable() writes Present(null) as a JSON
            // null, so the server gets an explicit null input rather than none.
            InvokeInputAdapter.obj().nullable().present().toJson(writer, customScalarAdapters, input)
        }
    }

    override fun adapter(): Adapter<RecordEventData> = RecordEventDataAdapter.obj()

    /**
     * The root is typed as the Mutation type, and InvokeSelections describes the invoke field for
     * the cache.
     */
    override fun rootField(): CompiledField {
        return CompiledField.Builder("data", MutationType.type)
            .selections(InvokeSelections.selections)
            .build()
    }
}
