package schema;

import com.apollographql.apollo3.api.CustomScalarType;

/**
 * String scalar mapped to kotlin.String.
 */
public abstract class StringType {
    public static final CustomScalarType type;

    static {
        // The first argument is the schema name, the second the Kotlin class.
        type = new CustomScalarType("String", "kotlin.String");
    }
}
