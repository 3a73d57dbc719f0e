/*
 * Holds the shared Apollo object type descriptor for the Query root.
 */
package app.request;

import com.apollographql.apollo3.api.ObjectType;

public abstract class QueryType {
    public static final ObjectType type;

    static {
        type = new ObjectType.Builder("Query").build();
    }
}
