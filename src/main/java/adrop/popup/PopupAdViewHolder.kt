package adrop.popup

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import io.adrop.ads.R

/**
 * 광고 목록의 각 항목을 표시하는 RecyclerView의 ViewHolder 클래스.
 *
 * 광고 슬라이더의 각 페이지를 나타내는 뷰를 관리합니다.
 *
 * @param view RecyclerView 아이템으로 사용될 뷰
 */
internal class PopupAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each page's ad content is placed inside this container when the holder is bound.
     */
    val container: FrameLayout = itemView.findViewById<FrameLayout>(R.id.adrop_popup_ad_item_container)!!
}
