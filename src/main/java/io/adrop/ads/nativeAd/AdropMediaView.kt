/*
 * A plain, extendable FrameLayout that takes inflation attributes and adds no behaviour.
 */
package io.adrop.ads.nativeAd

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class AdropMediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
