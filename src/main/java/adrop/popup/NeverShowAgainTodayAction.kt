package adrop.popup

import android.content.Context
import io.adrop.ads.popupAd.AdropPopupAdActivity

/**
 * "오늘 하루 그만 보기" 액션을 처리하는 클래스.
 *
 * 사용자가 오늘 하루 광고를 보지 않기 선택 시 실행되는 액션으로,
 * SharedPreferences에 현재 시간을 저장합니다.
 *
 * @param activity 팝업 광고를 담고 있는 Activity 인스턴스
 */
internal class NeverShowAgainTodayAction(
    private val activity: AdropPopupAdActivity
) : () -> Unit {
    /**
     * "오늘 하루 그만 보기" 액션을 실행합니다.
     *
     * 현재 시간을 SharedPreferences에 저장하고 팝업을 종료합니다.
     */
    override fun invoke() {
        // Without a txId nothing is saved, but the popup is still dismissed.
        activity.txId?.also { txId ->
            val sp =
                activity.getSharedPreferences("io.adrop.ads", Context.MODE_PRIVATE)
            val l = System.currentTimeMillis()
            // The key includes the txId, so the setting is stored separately for each transaction.
            val key = "adrop_popup_ad_never_show_again_today" + txId
            // currentTimeMillis returns a primitive, so the remove branch never runs.
            if (l != null) {
                // commit writes the value synchronously before the popup closes.
                sp.edit().putLong(key, l).commit()
            } else {
                sp.edit().remove(key).commit()
            }
        }
        activity.dismiss()
    }
}
