/*
 * Apollo compiled selection set for the requestZing field. The field takes the operation's $input
 * variable as its input argument and returns a single AdType object. That object is read through a
 * short subset of ad fields: id, creative, format and destinationURL.
 */
package graphql.query;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledVariable;

import schema.AdType;
import schema.IdType;
import schema.IntType;
import schema.StringType;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class RequestZingSelections {
    public static final List<CompiledSelection> selections;

    static {
        // Only id is non-null. creative, format and destinationURL stay nullable, whether built
        // with a bare Builder or with FieldFactory.scalarField.
        selections = CollectionsKt.listOf(new CompiledField.Builder(
                "requestZing",
                AdType.type).arguments(CollectionsKt.listOf(new CompiledArgument.Builder(
                "input",
                new CompiledVariable("input")).build())).selections(CollectionsKt.listOf(new CompiledField.Builder(
                "id",
                new CompiledNotNullType(IdType.type)).build(), new CompiledField.Builder(
                "creative",
                StringType.type).build(), new CompiledField.Builder(
                "format",
                IntType.type).build(), FieldFactory.scalarField(
                "destinationURL",
                StringType.type))).build());
    }
}
