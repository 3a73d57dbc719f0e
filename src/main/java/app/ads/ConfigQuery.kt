package app.ads

import com.apollographql.apollo3.api.Query

/**
 * The getRemoteConfig result; null when the server sent none.
 */
data class ConfigQuery(val config: ConfigData?) : Query.Data
