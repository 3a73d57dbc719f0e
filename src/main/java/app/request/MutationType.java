/*
 * Holds the shared Apollo object type descriptor for the Mutation root.
 */
package app.request;

import com.apollographql.apollo3.api.ObjectType;

public abstract class MutationType {
    public static final ObjectType type;

    static {
        type = new ObjectType.Builder("Mutation").build();
    }
}
