package schema;

import com.apollographql.apollo3.api.CustomScalarType;

/**
 * ID scalar mapped to kotlin.String, used for the ad id.
 */
public abstract class IdType {
    public static final CustomScalarType type;

    static {
        // ID values arrive as a Kotlin String, never as a number.
        type = new CustomScalarType("ID", "kotlin.String");
    }
}
