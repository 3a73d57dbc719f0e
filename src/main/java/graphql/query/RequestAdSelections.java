/*
 * Apollo compiled selection set for requesting one ad. The root requestAd field receives the
 * operation's $input variable as its input argument and returns an AdType object. From it the set
 * reads creative content, advertiser details, a nested profile, text extras and the creative size.
 * The list is built once in the static initializer when the class is first used. Referencing the
 * type descriptors there triggers their own class initialization first, so no explicit ordering
 * between these holder classes is needed. Field names are given as plain strings and must match
 * the GraphQL schema exactly as written.
 */
package graphql.query;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledVariable;

import schema.AdType;
import app.request.CampaignCreativeItemProfileType;
import app.request.CampaignCreativeItemTextItemType;
import app.request.FloatType;
import schema.IdType;
import schema.IntType;
import app.request.SizeType;
import schema.StringType;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Abstract holder, so it is not instantiated directly; callers read
 * RequestAdSelections.selections. RequestAdsSelections targets a list of ads and selects fewer
 * fields. This set targets a single ad and also reads presentation data such as icon, cover,
 * headline, body, advertiser, tags, asset and the advertiser profile.
 */
public abstract class RequestAdSelections {
    /**
     * Contains exactly one entry, the requestAd field. Its 19 direct child selections are, in
     * order: id, creative, action, format, icon, cover, advertiser, advertiserURL, body, headline,
     * callToAction, destinationURL, accountTag, creativeTag, profile, extra, asset,
     * splashCloseTime and creativeSize. Three of these carry nested selections: profile has 3
     * string leaves, extra has 2 and creativeSize has 2 floats. That gives 27 field entries in
     * total, counting requestAd itself, its 19 children and the 7 nested leaves.
     */
    public static final List<CompiledSelection> selections;

    static {
        // Only id is wrapped in CompiledNotNullType. Every other leaf is built either through
        // FieldFactory.scalarField or a bare Builder with the plain type, and both leave the field
        // nullable. For example, action and format are both nullable Int fields, even though one
        // uses the Builder directly and the other uses the factory. extra is a CompiledListType
        // over CampaignCreativeItemTextItemType with neither layer wrapped, so the list and each
        // element are nullable. Each element selects its own nullable string id and text, separate
        // from the ad's non-null ID-typed id.
        selections = CollectionsKt.listOf(new CompiledField.Builder(
                "requestAd",
                AdType.type).arguments(CollectionsKt.listOf(new CompiledArgument.Builder(
                "input",
                new CompiledVariable("input")).build())).selections(CollectionsKt.listOf(new CompiledField.Builder(
                "id",
                new CompiledNotNullType(IdType.type)).build(),
                                                                                         FieldFactory.scalarField(
                                                                                                 "creative",
                                                                                                 StringType.type),
                                                                                         new CompiledField.Builder(
                                                                                                 "action",
                                                                                                 IntType.type).build(),
                                                                                         FieldFactory.scalarField(
                                                                                                 "format",
                                                                                                 IntType.type),
                                                                                         FieldFactory.scalarField(
                                                                                                 "icon",
                                                                                                 StringType.type),
                                                                                         FieldFactory.scalarField(
                                                                                                 "cover",
                                                                                                 StringType.type),
                                                                                         FieldFactory.scalarField(
                                                                                                 "advertiser",
                                                                                                 StringType.type),
                                                                                         FieldFactory.scalarField(
                                                                                                 "advertiserURL",
                                                                                                 StringType.type),
                                                                                         FieldFactory.scalarField(
                                                                                                 "body",
                                                                                                 StringType.type),
                                                                                         FieldFactory.scalarField(
                                                                                                 "headline",
                                                                                                 StringType.type),
                                                                                         FieldFactory.scalarField(
                                                                                                 "callToAction",
                                                                                                 StringType.type),
                                                                                         FieldFactory.scalarField(
                                                                                                 "destinationURL",
                                                                                                 StringType.type),
                                                                                         FieldFactory.scalarField(
                                                                                                 "accountTag",
                                                                                                 StringType.type),
                                                                                         FieldFactory.scalarField(
                                                                                                 "creativeTag",
                                                                                                 StringType.type),
                                                                                         new CompiledField.Builder(
                                                                                                 "profile",
                                                                                                 CampaignCreativeItemProfileType.type).selections(
                                                                                                 CollectionsKt.listOf(
                                                                                                         FieldFactory.scalarField(
                                                                                                                 "displayLogo",
                                                                                                                 StringType.type),
                                                                                                         FieldFactory.scalarField(
                                                                                                                 "displayName",
                                                                                                                 StringType.type),
                                                                                                         FieldFactory.scalarField(
                                                                                                                 "link",
                                                                                                                 StringType.type))).build(),
                                                                                         new CompiledField.Builder(
                                                                                                 "extra",
                                                                                                 new CompiledListType(
                                                                                                         CampaignCreativeItemTextItemType.type)).selections(
                                                                                                 CollectionsKt.listOf(
                                                                                                         FieldFactory.scalarField(
                                                                                                                 "id",
                                                                                                                 StringType.type),
                                                                                                         FieldFactory.scalarField(
                                                                                                                 "text",
                                                                                                                 StringType.type))).build(),
                                                                                         FieldFactory.scalarField(
                                                                                                 "asset",
                                                                                                 StringType.type),
                                                                                         FieldFactory.scalarField(
                                                                                                 "splashCloseTime",
                                                                                                 IntType.type),
                                                                                         new CompiledField.Builder(
                                                                                                 "creativeSize",
                                                                                                 SizeType.type).selections(
                                                                                                 CollectionsKt.listOf(
                                                                                                         FieldFactory.scalarField(
                                                                                                                 "w",
                                                                                                                 FloatType.type),
                                                                                                         FieldFactory.scalarField(
                                                                                                                 "h",
                                                                                                                 FloatType.type))).build())).build());
    }
}
