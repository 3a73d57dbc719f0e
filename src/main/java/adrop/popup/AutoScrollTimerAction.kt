package adrop.popup

import io.adrop.ads.popupAd.AdropPopupAdActivity

/**
 * 팝업 Activity의 dismissAll을 호출하는 액션 클래스.
 *
 * @property activity 대상 팝업 Activity
 */
internal class AutoScrollTimerAction(
    private val activity: AdropPopupAdActivity
) : () -> Unit {
    override fun invoke() {
        // Same effect as AutoScrollAction: dismissAll closes all popups, starting from this
        // activity.
        AdropPopupAdActivity.dismissAll(activity = activity)
    }
}
