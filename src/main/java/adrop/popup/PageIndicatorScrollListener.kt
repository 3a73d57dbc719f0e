package adrop.popup

import android.widget.TextView
import app.ads.RequestAd
import androidx.recyclerview.widget.RecyclerView
import io.adrop.ads.R
import io.adrop.ads.popupAd.AdropPopupAdActivity

/**
 * 광고 슬라이더의 페이지 인디케이터를 업데이트하는 스크롤 리스너.
 *
 * RecyclerView의 스크롤 상태를 감지하여 현재 페이지 번호를 업데이트하고
 * 다음 자동 스크롤을 예약합니다.
 *
 * @property activity 팝업 Activity
 * @property ads 광고 목록
 */
internal class PageIndicatorScrollListener(
    private val activity: AdropPopupAdActivity,
    private val ads: ArrayList<RequestAd>
) : RecyclerView.OnScrollListener() {
    /**
     * 스크롤 상태 변경 시 현재 페이지 인디케이터를 업데이트합니다.
     *
     * @param recyclerView 스크롤 중인 RecyclerView
     * @param newState 새로운 스크롤 상태
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // The page number is updated only once scrolling stops, not for each frame in between.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // The list can scroll past the end, so the position is wrapped onto the ad count. For
            // example, position 7 with 3 ads shows page 2.
            val moduloPos = activity.getFirstVisiblePosition() % ads.size
            activity.findViewById<TextView>(R.id.adrop_popup_ad_current)?.also {
                it.text = (moduloPos + 1).toString()
            }
            // The next auto-scroll is scheduled from the wrapped position.
            activity.scheduleAutoScroll(moduloPos)
        }
    }
}
