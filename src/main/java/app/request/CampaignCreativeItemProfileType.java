/*
 * Shared Apollo object type descriptor for CampaignCreativeItemProfile, the nested ad profile
 * type.
 */
package app.request;

import com.apollographql.apollo3.api.ObjectType;

public abstract class CampaignCreativeItemProfileType {
    public static final ObjectType type;

    static {
        type = new ObjectType.Builder("CampaignCreativeItemProfile").build();
    }
}
