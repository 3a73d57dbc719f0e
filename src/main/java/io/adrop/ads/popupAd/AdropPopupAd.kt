/*
 * Wraps a popup ad implementation, created on first access, behind a load, show, open, close and
 * destroy lifecycle. load runs a series of checks and reports the first failure as an INVALID
 * event through the implementation; if all pass, it marks the implementation as loading and
 * launches the fetch on the SDK launcher. show goes ahead only when nothing is loading, nothing
 * has been shown and creatives exist, then marks the ad shown. close and destroy finish the
 * activity held in the shared ActivityHolder. destroy also clears the weak references and drops
 * the implementation.
 */
package io.adrop.ads.popupAd

import adrop.popup.ActivityHolder
import adrop.popup.AdropPopupAdImpl
import adrop.popup.logAdTry
import adrop.popup.fetchPopupAds
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import app.webclient.WebViewRegistry
import io.adrop.ads.Adrop
import io.adrop.ads.model.AdropErrorCode
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import model.AdEvent
import util.singleton.AdropSdk
import app.config2.UrlOpener

class AdropPopupAd(
    private val contextRef: WeakReference<Context>,
    val unitId: String) {

    constructor(context: Context, unitId: String) : this(WeakReference(context), unitId)

    private var popupAdImpl: AdropPopupAdImpl? = null
    var popupAdListener: AdropPopupAdListener? = null

    var handleAdClickCustom: Boolean = false

    var closeTextColor: Int? = null
    var hideForTodayTextColor: Int? = null
    var backgroundColor: Int? = null

    val creativeIds: List<String>
        get() = popupAdImpl?.creatives?.map { it.id.substringAfterLast(":").substringAfter("_", "") } ?: emptyList()

    val destinationURL: String
        get() = popupAdImpl?.destinationURL ?: ""

    val isLoaded: Boolean
        get() = adropPopupAdImpl?.creatives?.isNotEmpty() ?: false

    // 구현체를 처음 접근할 때 생성
    internal val adropPopupAdImpl: AdropPopupAdImpl?
        get() {
            if (popupAdImpl == null) {
                // Wraps whatever contextRef holds at this moment. After destroy has cleared
                // contextRef, a newly built implementation gets an empty reference.
                popupAdImpl = AdropPopupAdImpl(
                    WeakReference(contextRef.get()),
                    unitId,
                    WeakReference(this)
                )
            }

            return popupAdImpl
        }

    fun load() {
        //팝업 광고 구현체 가져오기
        val adropPopupAdImpl = this.adropPopupAdImpl ?: return

        //에러 확인을 위한 변수
        val errorCode: AdropErrorCode?

        //에러 확인
        errorCode = when {
            // The checks are tried in order, so an empty unit id is reported before a duplicate
            // load or a load already in progress.
            adropPopupAdImpl.unitId.isEmpty()                       -> AdropErrorCode.ERROR_CODE_INVALID_UNIT          //단위 광고 미설정
            // A load after creatives are already present is rejected rather than refetched.
            adropPopupAdImpl.creatives.isNotEmpty() -> AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED    //광고 중복 로드
            adropPopupAdImpl.isLoading                              -> AdropErrorCode.ERROR_CODE_AD_LOADING            //광고 로딩 중
            else                                                    -> null
        }

        //인벨리드 이벤트 발생
        errorCode?.let {
            adropPopupAdImpl.notifyEvent(AdEvent.INVALID, it)
            return
        }

        //가동 국가 검사
        if (!AdropSdk.getInstance().isTargetCountry) {
            adropPopupAdImpl.notifyEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
            return
        }

        //SDK 초기화 확인
        try {
            AdropSdk.getInstance().checkInitialized()
        } catch (exception: Exception) {
            adropPopupAdImpl.notifyEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
            return
        }

        //코루틴 시작
        AdropSdk.getInstance().launcher().launch { logAdTry(AdropSdk.getInstance(), adropPopupAdImpl) }

        //광고 활성화 여부 확인
        if (Adrop.isProduction && !AdropSdk.getInstance().configStore().active) {
            // Units whose id contains this marker skip the inactive rejection in production.
            if (!adropPopupAdImpl.unitId.contains("PUBLIC_TEST_UNIT_ID")) {
                adropPopupAdImpl.notifyEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
                return
            }
        }

        //광고 로딩 시작
        adropPopupAdImpl.isLoading = true

        //코루틴 시작
        AdropSdk.getInstance().launcher().launch { fetchPopupAds(AdropSdk.getInstance(), adropPopupAdImpl) }

        //리소스 로드 시작
        AdropSdk.getInstance().configStore().fetchRemoteConfig()
    }

    fun show(activity: Activity) {
        //팝업 광고 구현체 가져오기
        val adropPopupAdImpl = this.adropPopupAdImpl ?: return

        //에러 확인을 위한 변수
        val errorCode: AdropErrorCode?

        //에러 확인
        errorCode = when {
            adropPopupAdImpl.isLoading                                            -> AdropErrorCode.ERROR_CODE_AD_LOADING                //광고 로딩 중
            adropPopupAdImpl.isShown                                              -> AdropErrorCode.ERROR_CODE_AD_SHOWN                  //광고 보여진 상태
            adropPopupAdImpl.creatives.isEmpty()                          -> AdropErrorCode.ERROR_CODE_AD_EMPTY  //팝업 광고 미로드
            // Landscape orientation is refused even when creatives are loaded.
            activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                                                                                  -> AdropErrorCode.ERROR_CODE_LANDSCAPE_UNSUPPORTED     //가로 화면
            else                                                                  -> null
        }

        //오픈 인벨리드 이벤트 발생
        errorCode?.let {
            adropPopupAdImpl.notifyEvent(AdEvent.OPEN_INVALID, it)
            return
        }

        //팝업 광고 보여주기
        try {
            adropPopupAdImpl.showAd(activity)
            // isShown is set only after showAd returns without throwing, so a failed show leaves
            // the ad showable.
            adropPopupAdImpl.isShown = true
        } catch (e: Exception) {
            // A failure while showing is reported with a null error code.
            adropPopupAdImpl.notifyEvent(AdEvent.OPEN_INVALID, null)
        }
    }

    fun open(url: String? = null) {
        val adropPopupAdImpl = this.adropPopupAdImpl ?: return

        adropPopupAdImpl.contextRef.get()?.let {
            // Uses the given url, then the implementation's destinationURL, then an empty string.
            UrlOpener.open(it, url ?: adropPopupAdImpl.destinationURL ?: "")
        }
    }

    fun close() {
        // Reading the getter here creates an implementation if none exists.
        this.adropPopupAdImpl ?: return

        // 표시 중인 팝업 액티비티 종료
        ActivityHolder.activityRef?.get()?.finish()
        // Clearing the shared holder stops a later close or destroy from finishing the same
        // activity again.
        ActivityHolder.activityRef = null
    }

    fun destroy() {
        contextRef.clear()

        popupAdImpl?.let {
            it.contextRef.clear()
            it.popupAdRef.clear()

            // map is used only for its side effect of scheduling the destruction of each
            // creative's web view by its id.
            it.creatives.map { creative ->
                //웹뷰 제거
                WebViewRegistry.destroyViewAsync(creative.id)
            }

            // 표시 중인 팝업 액티비티 종료
            ActivityHolder.activityRef?.get()?.finish()
            ActivityHolder.activityRef = null
        }

        // The next getter access builds a fresh implementation, which starts with no creatives and
        // not shown.
        popupAdImpl = null
    }
}
