package app.ads

import com.apollographql.apollo3.api.Query

/**
 * The requestAds result; null when the server sent no list, which differs from an empty list.
 */
data class AdResponseData(val requestAds: List<RequestAd?>?) : Query.Data
