/*
 * Lays out a native ad inside a FrameLayout whose child views the host app supplies through the
 * setters, each optionally paired with its own click listener. setNativeAd then binds an ad in one
 * pass: it loads images, moves the ad's loader view into the media container, attaches touch
 * handlers that record a click and then call the host listener or open a URL, and registers this
 * view with the SDK's banner registry. The setters must run before setNativeAd, because binding
 * reads the stored views and listeners only once. destroy undoes the registration and drops the
 * stored references.
 */
package io.adrop.ads.nativeAd

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.config2.ImageLoader
import app.config2.UrlOpener
import logging.Logger
import nativeview.ImpressionTimerTask
import ads.nativeview.NativeImpressionListener
import util.singleton.AdropSdk
import java.util.Timer

class AdropNativeAdView : FrameLayout {

    private val logger = Logger(AdropNativeAdView::class.java)

    private var iconView: View? = null
    private var headLineView: View? = null
    private var mediaView: AdropMediaView? = null
    private var advertiserView: View? = null
    private var callToActionView: View? = null

    private var iconListener: OnClickListener? = null
    private var headLineListener: OnClickListener? = null
    private var advertiserListener: OnClickListener? = null

    private var profileNameListener: OnClickListener? = null
    private var profileLogoListener: OnClickListener? = null
    private var profileNameView: View? = null
    private var profileLogoView: View? = null

    private var impressionTimer: Timer? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * When true, setNativeAd makes the whole container clickable and sets the loader's
     * preventClick flag. It must be set before setNativeAd to have any effect.
     */
    private var entireClick = false

    fun isEntireClick(): Boolean = entireClick

    fun setEntireClick(isEnable: Boolean) {
        entireClick = isEnable
    }

    /**
     * @param view 아이콘용 이미지 뷰 입니다.
     */
    fun setIconView(view: View, clickListener: OnClickListener? = null) {
        // A view of the wrong type is only logged, and any icon view stored earlier is kept. The
        // listener is replaced either way, and the other typed setters behave the same way.
        if (view !is ImageView) {
            logger.log("$view cannot be cast to ImageView")
        } else {
            this.iconView = view
        }

        iconListener = clickListener
    }

    /**
     * @param view 헤드라인용 텍스트 뷰 입니다.
     */
    fun setHeadLineView(view: View, clickListener: OnClickListener? = null) {
        if (view !is TextView) {
            logger.log("$view cannot be cast to TextView")
        } else {
            this.headLineView = view
        }

        headLineListener = clickListener
    }

    /**
     * @param view 본문용 텍스트 뷰 입니다.
     */
    fun setBodyView(view: View) {
        if (view !is TextView) {
            logger.log("$view cannot be cast to TextView")
        }
    }

    /**
     * @param view 미디어용 뷰 입니다.
     */
    fun setMediaView(view: AdropMediaView) {
        mediaView = view
    }

    /**
     * @param view 광고주용 텍스트 뷰 입니다.
     */
    fun setAdvertiserView(view: View, clickListener: OnClickListener? = null) {
        if (view !is TextView) {
            logger.log("$view cannot be cast to TextView")
        } else {
            this.advertiserView = view
        }

        advertiserListener = clickListener
    }

    /**
     * @param view CTA 용 버튼 혹은 텍스트 뷰 입니다.
     */
    fun setCallToActionView(view: View) {
        // Button extends TextView, so buttons pass this check.
        if (view !is TextView) {
            logger.log("$view cannot be cast to Button or TextView")
        } else {
            this.callToActionView = view
        }
    }

    /**
     * @param view 프로파일 네임용 텍스트 뷰 입니다.
     */
    fun setProfileNameView(view: View, clickListener: OnClickListener? = null) {
        // No type check is made here; setProfileLogo loads an image only if the logo view is an
        // ImageView.
        this.profileNameView = view
        profileNameListener = clickListener
    }

    /**
     * @param view 프로파일 로고용 이미지 뷰 입니다.
     */
    fun setProfileLogoView(view: View, clickListener: OnClickListener? = null) {
        this.profileLogoView = view
        profileLogoListener = clickListener
    }

    /**
     * @param ad 광고 데이터 입니다.
     */
    fun setNativeAd(ad: AdropNativeAd) {
        // A destroyed ad leaves the view unchanged: no handlers are attached and nothing is
        // registered.
        if(ad.isDestroyed) {
            return
        }
        setIcon(ad)
        setHeadLine(ad)
        setMedia(ad)
        setAdvertiser(ad)
        setCallToAction(ad)
        setProfileLogo(ad)
        setProfileName(ad)

        // This hands the SDK's banner registry this view and a NativeImpressionListener for the
        // ad; destroy calls unregister to remove it.
        AdropSdk.getInstance().bannerRegistry().register(this, NativeImpressionListener(this, ad))

        if(entireClick) {
            setOnClickListener { ad.adLoader.recordClick() }
        }
    }

    /**
     * 파괴하는 메소드 입니다.
     */
    fun destroy() {
        AdropSdk.getInstance().bannerRegistry().unregister(this)

        iconView = null
        headLineView = null
        mediaView = null
        advertiserView = null
        callToActionView = null

        iconListener = null
        headLineListener = null
        advertiserListener = null
    }

    // Starts a single 500 ms timer for the impression check, unless one is already running.
    internal fun startImpressionTimer(ad: AdropNativeAd) {
        if (impressionTimer == null) {
            val timer = Timer()
            impressionTimer = timer
            timer.schedule(ImpressionTimerTask(this, ad), 500L)
        }
    }

    internal fun stopImpressionTimer() {
        // Clearing the field lets a later startImpressionTimer call schedule a new check.
        impressionTimer?.cancel()
        impressionTimer = null
    }

    // A touch that ends inside the view counts as a click; without a listener the destination URL is opened.
    private fun handleTouch(v: View, event: MotionEvent, ad: AdropNativeAd, clickListener: OnClickListener?) {
        if (event.action != MotionEvent.ACTION_UP) {
            return
        }

        // The bounds are in the view's own coordinates, and so are the event's x and y. For a
        // 200×80 view, a release at (210, 40) falls outside, so dragging off the view before
        // lifting records no click.
        if (Rect(
                0,
                0,
                v.right - v.left,
                v.bottom - v.top
            ).contains(event.x.toInt(), event.y.toInt())
        ) {
            // The click is recorded before the host listener runs or the URL opens, so it is
            // counted whichever path follows.
            ad.adLoader.recordClick()
            if (clickListener == null) {
                UrlOpener.open(context, ad.destinationURL)
            } else {
                clickListener.onClick(v)
            }
        }
    }

    private fun setIcon(ad: AdropNativeAd) {
        iconView?.let {
            if (it is ImageView) {
                ImageLoader.load(it, ad.icon)
            }
        }

        // Returning true consumes every event, so the view's own click handling never runs; clicks
        // come only through handleTouch.
        iconView?.setOnTouchListener { v, event ->
            handleTouch(v, event, ad, iconListener)
            true
        }
    }

    private fun setHeadLine(ad: AdropNativeAd) {
        headLineView?.setOnTouchListener { v, event ->
            handleTouch(v, event, ad, headLineListener)
            true
        }
    }

    private fun setMedia(ad: AdropNativeAd) {
        if(ad.isDestroyed) {
            return
        }
        // A View can have only one parent, and addView throws if the loader is still attached
        // elsewhere, for example in a view this ad was bound to before.
        if(ad.adLoader.parent != null) {
            (ad.adLoader.parent as ViewGroup).removeView(ad.adLoader)
        }

        mediaView?.let{
            // Clearing the container first ensures it holds only this ad's loader.
            it.removeAllViews()
            it.addView(ad.adLoader)
        }

        // The loader's flag follows this view's entire-click setting, as it stood when the ad was
        // bound.
        ad.adLoader.preventClick = entireClick
    }

    private fun setAdvertiser(ad: AdropNativeAd) {
        advertiserView?.setOnTouchListener { v, event ->
            handleTouch(v, event, ad, advertiserListener)
            true
        }
    }

    private fun setCallToAction(ad: AdropNativeAd) {
        callToActionView?.setOnTouchListener { v, event ->
            handleTouch(v, event, ad, null)

            // Buttons get false, so the event still reaches the button's own handling, such as its
            // pressed state. Other views consume the event. In both cases the click is already
            // recorded on release.
            v !is Button
        }
    }

    private fun setProfileLogo(ad: AdropNativeAd) {
        profileLogoView?.let {
            if (it is ImageView) {
                // Both ImageLoader calls are made only for ImageViews; other view types get the
                // touch handler without an image.
                ImageLoader.load(it, ad.profile.displayLogo)
            }
        }

        profileLogoView?.setOnTouchListener { v, event ->
            val listener = profileLogoListener

            // This is the same release-inside check as in handleTouch, but without a listener it
            // opens the profile link instead of the ad's destination URL.
            if (event.action == MotionEvent.ACTION_UP) {
                if (Rect(0, 0, v.right - v.left, v.bottom - v.top).contains(
                        event.x.toInt(),
                        event.y.toInt()
                    )
                ) {
                    ad.adLoader.recordClick()
                    if (listener == null) {
                        UrlOpener.open(context, ad.profile.link)
                    } else {
                        listener.onClick(v)
                    }
                }
            }
            v !is Button
        }
    }

    private fun setProfileName(ad: AdropNativeAd) {
        profileNameView?.setOnTouchListener { v, event ->
            val listener = profileNameListener

            // Like the logo handler, this opens the profile link when no listener is set. It also
            // returns false only for Buttons.
            if (event.action == MotionEvent.ACTION_UP) {
                if (Rect(0, 0, v.right - v.left, v.bottom - v.top).contains(
                        event.x.toInt(),
                        event.y.toInt()
                    )
                ) {
                    ad.adLoader.recordClick()
                    if (listener == null) {
                        UrlOpener.open(context, ad.profile.link)
                    } else {
                        listener.onClick(v)
                    }
                }
            }
            v !is Button
        }
    }
}
