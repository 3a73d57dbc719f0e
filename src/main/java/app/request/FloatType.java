/*
 * Holds the shared GraphQL Float custom scalar descriptor, mapped to kotlin.Float.
 */
package app.request;

import com.apollographql.apollo3.api.CustomScalarType;

public abstract class FloatType {
    public static final CustomScalarType type;

    static {
        type = new CustomScalarType("Float", "kotlin.Float");
    }
}
