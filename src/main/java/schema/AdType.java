package schema;

import com.apollographql.apollo3.api.ObjectType;

/**
 * Ad object type, returned by requestAd, requestAds and requestZing.
 */
public abstract class AdType {
    public static final ObjectType type;

    static {
        // The name must match the server schema's type name exactly.
        type = new ObjectType.Builder("Ad").build();
    }
}
