package app.ads

import com.apollographql.apollo3.api.Query

/**
 * Nullable because the server may return null for requestZing.
 */
data class RequestZingData(val requestZing: RequestZing?) : Query.Data {
    // Printed under the name of the query's data type
    override fun toString(): String = "Data(requestZing=$requestZing)"
}
