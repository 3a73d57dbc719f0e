package ads.request

import com.apollographql.apollo3.api.ApolloResponse
import io.adrop.ads.model.AdropErrorCode

/**
 * SDK의 네트워크 요청 결과를 감싸는 응답 래퍼 클래스.
 *
 * 광고 콘텐츠 요청 시 Apollo GraphQL 응답을 그대로 전달하며,
 * 예외 상황 발생 시에는 [errorCode]를 통해 실패 사유를 식별할 수 있습니다.
 *
 * @property response Apollo 응답 객체. 요청 성공 시 포함됨.
 * @property errorCode 요청 실패 시 반환되는 오류 코드.
 */
internal data class AdropResponse(
    val response: ApolloResponse<*>?,
    val errorCode: AdropErrorCode?
)
