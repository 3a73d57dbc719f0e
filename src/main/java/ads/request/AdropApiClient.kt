package ads.request

import com.apollographql.apollo3.ApolloCall
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.exception.ApolloHttpException
import com.apollographql.apollo3.exception.ApolloNetworkException
import com.apollographql.apollo3.network.okHttpClient
import io.adrop.ads.model.AdropErrorCode
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.retry
import logging.Logger
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import util.singleton.AdropSdk

/**
 * GraphQL 기반 광고 요청 API 클라이언트 클래스.
 *
 * 이 클래스는 광고 요청에 필요한 GraphQL API 호출을 멀티 엔드포인트 기준으로 관리하며,
 * Apollo GraphQL 클라이언트를 초기화하고 지수 백오프(backoff) 전략 기반의 재시도 로직을 포함합니다.
 *
 * ## 주요 기능
 * - 광고 조회용 GraphQL API 클라이언트 타입별 분리
 * - 런타임 중 인터셉터 네트워크 요청 처리
 * - 지수 백오프 전략 적용 (최대 3회 재시도)
 * - 401 상태 코드 발생 시 즉시 중단 처리 및 적절한 에러 코드 반환
 *
 * @property logger 재시도 로그를 남기는 로거 인스턴스
 * @property maxRetries GraphQL 요청 실패 시 재시도 최대 횟수 (기본값: 3)
 * @property retryDelayMillis 재시도 전 초기 대기 시간 (밀리초 단위, 기본값: 1000ms)
 * @property backoffFactor 지수 백오프로 사용되는 증가 계수 (기본값: 2.0)
 * @property interceptor OkHttpClient 요청 체인에 삽입되는 인터셉터
 * @property apiClient 메인 GraphQL 클라이언트
 * @property remoteConfigClient 원격 설정 요청 전용 클라이언트
 * @property requestAdsClient 광고 요청 전용 클라이언트
 * @property eventsClient 이벤트 요청 전용 클라이언트
 */
internal class AdropApiClient {

    /**
     * Public because RetryBackoffPolicy logs through it.
     */
    val logger = Logger(this::class.java)
    private val maxRetries = 3L
    private val retryDelayMillis = 1000L
    /**
     * Public because RetryBackoffPolicy multiplies the shared delay by it after each wait.
     */
    val backoffFactor = 2.0

    /**
     * Every client built by createClient shares this one interceptor.
     */
    private val interceptor = Interceptor { chain ->
        proceedChain(chain)
    }

    /**
     * 인터셉터를 통해 기본적으로 네트워크 요청을 프로시딩합니다.
     *
     * 현재는 요청 자체를 변경하지 않습니다.
     *
     * @param chain OkHttp 인터셉터 체인 객체
     * @return 네트워크 응답 객체
     * @throws IOException 네트워크 오류 발생 시
     */
    private fun proceedChain(chain: Interceptor.Chain): Response {
        // The request is rebuilt unchanged, so the chain proceeds with an equal copy of the
        // original.
        val requestBuilder = chain.request().newBuilder()
        val request = requestBuilder.build()

        return chain.proceed(request)
    }

    /**
     * 주어진 URL을 기반으로 Apollo GraphQL 클라이언트를 생성합니다.
     *
     * @param url 서버 요청 대상 URL
     * @return 구성된 ApolloClient 인스턴스
     */
    private fun createClient(url: String) =
        ApolloClient.Builder()
            .serverUrl(withBase(url))
            .okHttpClient(
                OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .build()
            )
            .httpExposeErrorBody(true)
            .build()

    /**
     * The system property adrop.api.base (e.g. http://127.0.0.1:18765), when set, replaces the
     * scheme and host of every endpoint, so the SDK reaches a stand-in server.
     */
    private fun withBase(url: String): String {
        val base = System.getProperty("adrop.api.base") ?: return url
        return base.trimEnd('/') + java.net.URI(url).path
    }

    /**
     * 메인 API용 GraphQL 클라이언트.
     */
    private val apiClient = AdropSdk.getInstance().configStore().run {
        // The credentials receiver is not used inside the block; only the URL decides the
        // endpoint.
        createClient("https://api.ads-platform.example/graphql")
    }

    /**
     * 원격 설정 요청을 위한 클라이언트.
     */
    private val remoteConfigClient = AdropSdk.getInstance().configStore().run {
        createClient("https://api-v2.ads-platform.example/remote-config")
    }

    /**
     * 광고 요청용 클라이언트.
     */
    private val requestAdsClient = AdropSdk.getInstance().configStore().run {
        createClient("https://api-v2.ads-platform.example/request-ads")
    }

    /**
     * 이벤트 전송을 위한 클라이언트입니다.
     */
    private val eventsClient = AdropSdk.getInstance().configStore().run {
        createClient("https://api-v2.ads-platform.example/events")
    }

    /**
     * 타입별로 구분된 Apollo 클라이언트 인스턴스를 반환합니다.
     *
     * @param type 클라이언트 종류를 구분하는 값 (1~4)
     * @return ApolloClient 인스턴스
     * @throws NullPointerException type이 0인 경우 (비정상 접근)
     */
    fun getClient(type: Int): ApolloClient {
        // Type 0 throws a NullPointerException rather than falling through to the when below.
        return if (type == 0) {
            throw NullPointerException()
        } else when (type - 1) {
            0 -> apiClient
            1 -> remoteConfigClient
            2 -> requestAdsClient
            3 -> eventsClient
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * 콜백에 대해 재시도(backoff) 로직을 적용하여 요청을 실행합니다.
     *
     * ### 실행 전략
     * - 401 HTTP 오류를 제외한 오류는 `maxRetries` 만큼 재시도
     * - 재시도 간 간격은 `retryDelayMillis` 이후 `backoffFactor` 비율로 증가
     * - 401 오류 발생 시 즉시 실패하고 `ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED` 반환
     *
     * @param call 실행할 Apollo GraphQL Query 또는 Mutation
     * @return 성공 또는 오류를 포함하는 응답 객체
     */
    suspend fun executeWithRetry(call: ApolloCall<*>): AdropResponse {
        // The Authorization header is read again on every call, so a change to the credentials
        // applies to the next request.
        val callWithHeaders = call.addHttpHeader(
            name = "Authorization",
            value = AdropSdk.getInstance().configStore().appKey
        )

        // A fresh policy for each call, so one call's backoff never carries into another.
        val backoff = RetryBackoffPolicy(retryDelayMillis, this)
        return try {
            AdropResponse(
                response = callWithHeaders.toFlow()
                    .retry(maxRetries) {
                        // Returning false here, for a 401, stops retrying and lets the exception
                        // reach the catch blocks below.
                        backoff(it)
                    }.first(),
                errorCode = null
            )
        } catch (e: ApolloNetworkException) {
            AdropResponse(
                errorCode = AdropErrorCode.ERROR_CODE_NETWORK,
                response = null,
            )
        } catch (e: ApolloHttpException) {
            // Only a 401 maps to the account-limit code; every other HTTP status is reported as a
            // network error.
            AdropResponse(
                errorCode = if (e.statusCode == 401)
                    AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED
                else AdropErrorCode.ERROR_CODE_NETWORK,
                response = null,
            )
        } catch (e: CancellationException) {
            // A cancelled caller stops here instead of going on as if the request had failed.
            throw e
        } catch (e: Exception) {
            // Any other failure, including the NoWhenBranchMatchedException from getClient, ends
            // up as a network error.
            AdropResponse(
                errorCode = AdropErrorCode.ERROR_CODE_NETWORK,
                response = null,
            )
        }
    }
}
