/*
 * Shared Apollo object type descriptor for Size, used by creativeSize selections.
 */
package app.request;

import com.apollographql.apollo3.api.ObjectType;

public abstract class SizeType {
    public static final ObjectType type;

    static {
        type = new ObjectType.Builder("Size").build();
    }
}
