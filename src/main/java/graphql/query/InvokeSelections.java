/*
 * Apollo compiled selection set for an operation that calls the invoke field, with its input
 * argument bound to the operation's $input variable. It reads back only the non-null message
 * string of the Result object. The list is built once during class initialization, which also
 * initializes ResultType and StringType on first reference.
 */
package graphql.query;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledVariable;

import app.request.ResultType;
import schema.StringType;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class InvokeSelections {
    public static final List<CompiledSelection> selections;

    static {
        selections = CollectionsKt.listOf(new CompiledField.Builder(
                "invoke",
                ResultType.type).arguments(CollectionsKt.listOf(new CompiledArgument.Builder(
                "input",
                new CompiledVariable("input")).build())).selections(CollectionsKt.listOf(new CompiledField.Builder(
                "message",
                new CompiledNotNullType(StringType.type)).build())).build());
    }
}
