/*
 * Builds GraphQL requests for the SDK's remote config, ad lookups and event recording, and sends
 * each through one shared AdropApiClient with retry. Each call first uses a primary client picked
 * by index. If the result reports that the account usage limit was exceeded, it is returned as is.
 * If the expected payload is missing, the same operation is sent once more to client 1. Request
 * fields come from the AdropSdk config store, DeviceInfo and the SDK context.
 */
package ads.request

import android.content.res.Configuration
import app.ads.AdResponseData
import app.ads.ApiData
import app.ads.ConfigQuery
import app.ads.LookupQuery
import app.ads.RecordEventData
import app.ads.RecordEventMutation
import app.ads.RemoteConfigQuery
import app.ads.RequestAdsQuery
import app.config2.Sha256Hasher
import app.config2.DeviceInfo
import app.request.AdRequest
import app.request.InvokeInput
import app.request.RemoteConfigInput
import app.request.ScreenSize
import com.apollographql.apollo3.api.Optional
import io.adrop.ads.Adrop
import io.adrop.ads.model.AdropErrorCode
import model.AdEvent
import util.singleton.AdropSdk

/**
 * Ad에 사용되는 API 호출 클라이언트
 */
internal class AdApiClient {
    /**
     * One instance serves every call; getClient(n) picks the client by index, and executeWithRetry
     * turns each execution into an AdropResponse carrying an errorCode and the raw response.
     */
    val apiClient = AdropApiClient()

    /** Config 조회 (응답이 없으면 fallback 클라이언트로 재요청) */
    suspend fun fetchSettings(): AdropResponse {
        val config = AdropSdk.getInstance().configStore()
        // The display tag is sent only as its SHA-256 hash, and metaInfo and production are
        // wrapped as present, so they are included rather than omitted.
        val input = RemoteConfigInput(
                uid = config.uid,
                sdkv = config.sdkVersion,
                tagHash = Sha256Hasher.sha256(config.displayTag),
                metaInfo = Optional.present(DeviceInfo.metaInfo),
                production = Optional.present(Adrop.isProduction)
        )
        val query = RemoteConfigQuery(input)

        val result = apiClient.executeWithRetry(apiClient.getClient(2).query(query))
        // 사용량 한도 초과 시 fallback 생략
        if (result.errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED) return result
        // A null config, from an error or an empty payload alike, sends the same query to client
        // 1, and that second result is returned without any further check.
        val data = result.response?.data as ConfigQuery?
        if (data?.config != null) return result
        // fallback
        return apiClient.executeWithRetry(apiClient.getClient(1).query(query))
    }

    /** 광고 요청 (응답이 없으면 fallback 클라이언트로 재요청) */
    suspend fun fetchAdById(unitId: String?): AdropResponse {
        val params = buildRequestParams(unitId)
        val query = RequestAdsQuery(params)
        val result = apiClient.executeWithRetry(apiClient.getClient(3).query(query))
        // Same shape as fetchSettings with client 3 as the primary; the usage-limit check runs
        // first, so a throttled account never reaches the fallback.
        if (result.errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED) return result
        val data = result.response?.data as AdResponseData?
        if (data?.requestAds != null) return result
        return apiClient.executeWithRetry(apiClient.getClient(1).query(query))
    }

    /** 광고 응답(ApiData) 조회 (응답이 없으면 fallback 클라이언트로 재요청) */
    suspend fun fetchAdData(unitId: String?): AdropResponse {
        val params = buildRequestParams(unitId)
        val query = LookupQuery(params)
        val result = apiClient.executeWithRetry(apiClient.getClient(3).query(query))
        if (result.errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED) return result
        val data = result.response?.data as ApiData?
        if (data?.requestAd != null) return result
        return apiClient.executeWithRetry(apiClient.getClient(1).query(query))
    }

    /** 이벤트 로깅 (비어 있지 않은 매개변수를 '@'로 연결) */
    suspend fun logEvent(event: AdEvent, adId: String?, unitId: String?): Boolean {
        val eventName = event.name
        // Nulls and blank strings are dropped before joining: adId "a1" with unitId "u9" gives
        // "a1@u9", with unitId " " gives "a1", and both null gives an empty string, which is still
        // recorded.
        val eventData = listOfNotNull(adId, unitId)
                .filter { it.isNotBlank() }
                .joinToString("@")
        return recordEvent(eventName, eventData)
    }

    /** 이벤트 로깅 (응답이 없으면 fallback 클라이언트로 재요청) */
    suspend fun recordEvent(method: String, params: String?): Boolean {
        val config = AdropSdk.getInstance().configStore()
        val input = InvokeInput(
            uid = config.uid,
            key = method,
            value = Optional.present(params),
            time = System.currentTimeMillis()
        )
        val mutation = RecordEventMutation(Optional.present(input))
        val response = apiClient.executeWithRetry(apiClient.getClient(4).mutation(mutation))
        if (response.errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED) return false
        val data = response.response?.data as RecordEventData?
        val ok = data?.recordEvent?.status
        // Any non-null status settles the result, even one other than "ok", so only a response
        // with no status falls through to client 1.
        if (ok != null) return ok == "ok"
        // fallback
        val adminResponse = apiClient.executeWithRetry(apiClient.getClient(1).mutation(mutation))
        return (adminResponse.response?.data as RecordEventData?)?.recordEvent?.status == "ok"
    }



    private companion object {
        fun buildRequestParams(unitId: String?): AdRequest {
            val context = AdropSdk.getInstance().context
            val configuration = context.resources?.configuration

            // SDK 정보 (런타임)
            val sdkUid = AdropSdk.getInstance().configStore().uid
            // Every field is wrapped in Optional.present, so a null unitId is sent as an explicit
            // null instead of being left out.
            val unit = Optional.present(unitId)
            val location = Optional.present(DeviceInfo.locale.toString())

            // 기기 정보 (DeviceInfo)
            val deviceModel = Optional.present(DeviceInfo.deviceModel)
            val osVersion = Optional.present(DeviceInfo.osVersion)
            val platform = Optional.present(DeviceInfo.platform)
            val timeZone = Optional.present(DeviceInfo.timeZone)
            val appVersion = Optional.present(DeviceInfo.appVersion)
            val sdkVersion = Optional.present(AdropSdk.getInstance().configStore().sdkVersion)

            // 화면 정보 (DeviceInfo + runtime orientation)
            val screenSize = ScreenSize(
                width = Optional.present(DeviceInfo.width.toDouble()),
                height = Optional.present(DeviceInfo.height.toDouble())
            )
            // Anything but landscape counts as portrait: with a null configuration the comparison
            // is null != LANDSCAPE, which is true, and an undefined orientation is also true.
            val isPortrait = Optional.present(configuration?.orientation != Configuration.ORIENTATION_LANDSCAPE)

            return AdRequest(
                uid = sdkUid,
                unit = unit,
                pf = platform,
                lcl = location,
                tz = timeZone,
                model = deviceModel,
                osv = osVersion,
                sdkv = sdkVersion,
                appv = appVersion,
                size = Optional.present(screenSize),
                portrait = isPortrait,
                reqAt = Optional.present(System.currentTimeMillis())
            )
        }


    }
}
