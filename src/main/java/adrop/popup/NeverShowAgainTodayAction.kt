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
        // Without a unit id nothing is saved, but the popup is still dismissed.
        activity.unitId?.also { unitId ->
            val prefs =
                activity.getSharedPreferences("io.adrop.ads", Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()
            // The key includes the unit id, so the setting is stored separately for each unit.
            val key = "adrop_popup_ad_never_show_again_today" + unitId
            // commit writes the value synchronously before the popup closes.
            prefs.edit().putLong(key, now).commit()
        }
        activity.dismiss()
    }
}
