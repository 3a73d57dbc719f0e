/*
 * Shared Apollo object type descriptor for RemoteConfig, the getRemoteConfig result type.
 */
package app.request;

import com.apollographql.apollo3.api.ObjectType;

public abstract class RemoteConfigType {
    public static final ObjectType type;

    static {
        type = new ObjectType.Builder("RemoteConfig").build();
    }
}
