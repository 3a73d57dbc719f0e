package adrop.popup

import app.ads.RequestAd
import io.adrop.ads.popupAd.AdropPopupAdActivity

/**
 * 광고 클릭 이벤트를 처리하는 콜백 클래스.
 *
 * @property activity 팝업 Activity
 */
internal class AdClickedAction(
    private val activity: AdropPopupAdActivity
) : (RequestAd) -> Unit {
    /**
     * 광고 클릭 콜백을 실행합니다.
     *
     * @param ad 클릭된 광고 객체
     */
    override fun invoke(ad: RequestAd) {
        activity.reportClick(ad.destinationURL)
    }
}
