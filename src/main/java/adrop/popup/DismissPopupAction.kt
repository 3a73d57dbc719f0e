package adrop.popup

import io.adrop.ads.popupAd.AdropPopupAdActivity

/**
 * 팝업 광고 닫기 액션을 처리하는 클래스.
 *
 * @param activity 팝업 광고를 담고 있는 Activity 인스턴스
 */
internal class DismissPopupAction(
    private val activity: AdropPopupAdActivity
) : () -> Unit {
    /**
     * 팝업 광고 닫기 액션을 실행합니다.
     *
     * Activity를 종료합니다.
     */
    override fun invoke() {
        activity.dismiss()
    }
}
