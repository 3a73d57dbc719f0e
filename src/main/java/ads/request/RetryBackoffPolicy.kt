package ads.request

import com.apollographql.apollo3.exception.ApolloHttpException

/**
 * 재시도 지연 정책을 적용하는 클래스.
 *
 * @property delayMillis 현재 지연 시간
 * @property client API 클라이언트 인스턴스
 */
internal class RetryBackoffPolicy(
    private var delayMillis: Long,
    private val client: AdropApiClient,
) {
    /**
     * 401 오류면 재시도하지 않고, 그 외에는 대기한 뒤 지연 시간을 늘리고 재시도를 허용합니다.
     */
    suspend operator fun invoke(
        exception: Throwable,
    ): Boolean {
        // A 401 ends the retries at once, so the flow rethrows it and the caller maps it to the
        // account-limit error code.
        val isUnauthorized = (exception as? ApolloHttpException)?.statusCode == 401
        if (isUnauthorized) {
            return false
        }
        // The wait happens before the delay grows, so with the defaults the waits are 1000, 2000
        // and 4000 ms.
        kotlinx.coroutines.delay(delayMillis)
        client.logger.log("retrying request in ${delayMillis}ms.")
        // The delay grows on this policy, so the next retry of the same call waits longer.
        delayMillis =
            (delayMillis * client.backoffFactor).toLong()
        return true
    }
}
