package adrop.popup

import io.adrop.ads.popupAd.AdropPopupAdActivity
import java.util.TimerTask

/**
 * 자동 스크롤을 수행하는 타이머 작업 클래스.
 *
 * 일정 간격으로 다음 페이지로 스크롤하며, 액티비티가 종료되면
 * 자동 스크롤을 취소합니다.
 *
 * @property activity 팝업 Activity
 */
internal class AutoScrollTask(
    private val activity: AdropPopupAdActivity
) : TimerTask() {
    /**
     * 일정 시간마다 다음 페이지로 자동 스크롤합니다.
     *
     * 액티비티가 종료된 경우 타이머를 취소합니다.
     */
    override fun run() {
        // The task runs on the timer thread, so the scroll is posted to the RecyclerView's UI
        // thread.
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.recyclerView.post { scrollToNextPage(activity) }
        } else {
            // Once the activity is finishing or destroyed, the timer is stopped so it cannot keep
            // a dead activity alive.
            activity.cancelAutoScroll()
        }
    }

    companion object {
        private fun scrollToNextPage(activity: AdropPopupAdActivity) {
            activity.getFirstVisiblePosition().also {
                // The scroll always moves forward by one item, and the listeners wrap the page
                // number back onto the ad count.
                activity.recyclerView.smoothScrollToPosition(it + 1)
            }
        }
    }
}
