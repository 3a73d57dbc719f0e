/*
 * Shared Apollo object type descriptor for Result, the invoke field's result.
 */
package app.request;

import com.apollographql.apollo3.api.ObjectType;

public abstract class ResultType {
    public static final ObjectType type;

    static {
        type = new ObjectType.Builder("Result").build();
    }
}
