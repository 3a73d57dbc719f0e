/*
 * Holds the shared GraphQL Long custom scalar descriptor, mapped to kotlin.Any.
 */
package app.request;

import com.apollographql.apollo3.api.CustomScalarType;

public abstract class LongType {
    public static final CustomScalarType type;

    static {
        type = new CustomScalarType("Long", "kotlin.Any");
    }
}
