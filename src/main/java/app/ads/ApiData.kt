package app.ads

import com.apollographql.apollo3.api.Query

/**
 * The requestAd result; null when the server has no ad for the unit.
 */
internal data class ApiData(val requestAd: Ad?) : Query.Data
