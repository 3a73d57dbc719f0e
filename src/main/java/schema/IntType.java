package schema;

import com.apollographql.apollo3.api.CustomScalarType;

/**
 * Int scalar mapped to kotlin.Int, used for format, action and splashCloseTime.
 */
public abstract class IntType {
    public static final CustomScalarType type;

    static {
        // GraphQL Int is signed 32-bit, so these fields fit kotlin.Int.
        type = new CustomScalarType("Int", "kotlin.Int");
    }
}
