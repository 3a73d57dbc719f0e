package graphql.query;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CustomScalarType;

/**
 * Shorthand for leaf fields that take no arguments and have no sub-selections.
 */
public abstract class FieldFactory {
    /**
     * Nullability comes from the passed type alone; wrap it in a CompiledNotNullType before
     * calling if the field must be non-null.
     */
    public static CompiledField scalarField(final String name, final CustomScalarType type) {
        return new CompiledField.Builder(name, type).build();
    }
}
