/*
 * Shared Apollo object type descriptor for CampaignCreativeItemTextItem, the element type of ad
 * extras.
 */
package app.request;

import com.apollographql.apollo3.api.ObjectType;

public abstract class CampaignCreativeItemTextItemType {
    public static final ObjectType type;

    static {
        type = new ObjectType.Builder("CampaignCreativeItemTextItem").build();
    }
}
