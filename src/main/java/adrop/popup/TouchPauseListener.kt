package adrop.popup

import android.view.MotionEvent
import android.widget.TextView
import app.ads.RequestAd
import androidx.recyclerview.widget.RecyclerView
import io.adrop.ads.R
import io.adrop.ads.popupAd.AdropPopupAdActivity
import java.util.Timer

/**
 * 사용자 터치 이벤트에 따라 자동 스크롤을 일시 중지/재개하는 터치 리스너.
 *
 * 사용자가 화면을 터치하면 자동 스크롤을 중단하고,
 * 터치를 놓으면 3초 후 자동 스크롤을 재개합니다.
 *
 * @property activity 팝업 Activity
 * @property ads 광고 목록
 */
internal class TouchPauseListener(
    private val activity: AdropPopupAdActivity,
    private val ads: ArrayList<RequestAd>
) : RecyclerView.OnItemTouchListener {
    /**
     * 터치 이벤트 발생 시 자동 스크롤을 제어합니다.
     *
     * - ACTION_DOWN: 자동 스크롤을 즉시 취소
     * - ACTION_UP 또는 ACTION_CANCEL: 광고가 여러 개면 3초 후 자동 스크롤 재시작,
     *   현재 페이지 인디케이터 갱신
     *
     * @param rv 터치를 받는 RecyclerView
     * @param e 터치 이벤트
     * @return 항상 false (이벤트를 소비하지 않음)
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.action) {
            // Touching the list stops the auto-scroll timer right away.
            MotionEvent.ACTION_DOWN -> activity.cancelAutoScroll()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A single creative has nothing to scroll to, so no timer is started for it.
                if (activity.creatives.size > 1) {
                    // The old timer is cancelled before the new one is stored, so only one timer
                    // runs at a time.
                    activity.cancelAutoScroll()
                    // The timer first fires after 3000 ms and then every 3000 ms.
                    Timer().also { activity.autoScrollTimer = it }
                        .schedule(AutoScrollTask(activity), 3000, 3000)
                }
                // The page number is wrapped onto the ad count, so for example position 4 with 3
                // ads shows page 2.
                val moduloPos = activity.getFirstVisiblePosition() % ads.size
                activity.findViewById<TextView>(R.id.adrop_popup_ad_current)
                    ?.also { it.text = (moduloPos + 1).toString() }
            }
        }
        // Returning false leaves the touch event with the RecyclerView so manual swiping still
        // works.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
