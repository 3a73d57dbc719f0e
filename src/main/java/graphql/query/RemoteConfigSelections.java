/*
 * Apollo compiled selection set for fetching remote configuration. A single getRemoteConfig field
 * takes the operation's $input variable as its input argument and returns a RemoteConfig object.
 * displayTag, displayTagMacro and active are wrapped in CompiledNotNullType, so each is declared
 * as never null. resAt is the only nullable leaf and may be absent.
 */
package graphql.query;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledVariable;

import app.request.BooleanType;
import app.request.LongType;
import app.request.RemoteConfigType;
import schema.StringType;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class RemoteConfigSelections {
    public static final List<CompiledSelection> selections;

    static {
        selections = CollectionsKt.listOf(new CompiledField.Builder(
                "getRemoteConfig",
                RemoteConfigType.type).arguments(CollectionsKt.listOf(new CompiledArgument.Builder(
                "input",
                new CompiledVariable("input")).build())).selections(CollectionsKt.listOf(new CompiledField.Builder(
                "displayTag",
                new CompiledNotNullType(StringType.type)).build(), new CompiledField.Builder(
                "displayTagMacro",
                new CompiledNotNullType(StringType.type)).build(), new CompiledField.Builder(
                "active",
                new CompiledNotNullType(BooleanType.type)).build(), new CompiledField.Builder(
                "resAt",
                LongType.type).build())).build());
    }
}
