/*
 * Holds the shared GraphQL Boolean custom scalar descriptor, mapped to kotlin.Boolean.
 */
package app.request;

import com.apollographql.apollo3.api.CustomScalarType;

public abstract class BooleanType {
    public static final CustomScalarType type;

    static {
        type = new CustomScalarType("Boolean", "kotlin.Boolean");
    }
}
