/*
 * Apollo compiled selection set for requesting several ads at once. The requestAds field takes the
 * operation's $input variable as its input argument and returns a CompiledListType of AdType
 * objects. Each list element is read with the same nine child selections, including campaign start
 * and end times as Long scalars and a splash close time.
 */
package graphql.query;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledVariable;

import schema.AdType;
import app.request.FloatType;
import schema.IdType;
import schema.IntType;
import app.request.LongType;
import app.request.SizeType;
import schema.StringType;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class RequestAdsSelections {
    public static final List<CompiledSelection> selections;

    static {
        // Neither the list nor its elements are wrapped in CompiledNotNullType, so both are
        // nullable. Inside each element only id is non-null, and creativeSize nests its own w and
        // h Float leaves.
        selections = CollectionsKt.listOf(new CompiledField.Builder(
                "requestAds",
                new CompiledListType(AdType.type)).arguments(CollectionsKt.listOf(new CompiledArgument.Builder(
                "input",
                new CompiledVariable("input")).build())).selections(CollectionsKt.listOf(new CompiledField.Builder(
                "id",
                new CompiledNotNullType(IdType.type)).build(), new CompiledField.Builder(
                "format",
                IntType.type).build(), new CompiledField.Builder(
                "creative",
                StringType.type).build(), FieldFactory.scalarField(
                "callToAction",
                StringType.type), FieldFactory.scalarField(
                "destinationURL",
                StringType.type), new CompiledField.Builder(
                "creativeSize",
                SizeType.type).selections(CollectionsKt.listOf(FieldFactory.scalarField(
                "w",
                FloatType.type), FieldFactory.scalarField(
                "h",
                FloatType.type))).build(), new CompiledField.Builder(
                "campaignStartTime",
                LongType.type).build(), FieldFactory.scalarField(
                "campaignEndTime",
                LongType.type), FieldFactory.scalarField(
                "splashCloseTime",
                IntType.type))).build());
    }
}
