/*
 * Robolectric tests of the SDK's API client. Each test runs a client call to completion and checks
 * the result it returned and the requests StandIn recorded meanwhile, by path and input JSON. They
 * cover the device fields of an ad request and the second request at /graphql when /request-ads
 * returns no ads. They also cover a rejected app key and the boolean result of an event.
 */
package apitest

import android.app.Application
import android.content.Context
import android.content.res.AssetManager
import app.ads.AdResponseData
import app.ads.ApiData
import io.adrop.ads.Adrop
import io.adrop.ads.model.AdropErrorCode
import java.io.FileNotFoundException
import kotlinx.coroutines.runBlocking
import model.AdEvent
import model.AdFormat
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.StandIn
import testutil.initSdk
import util.singleton.AdropSdk

/** An app that ships no assets/adrop_service.json, so the SDK has no app key to send. */
private class NoKeyApp(base: Context) : Application() {
    /**
     * attachBaseContext gives this bare Application the real test application's context to work
     * through.
     */
    init { attachBaseContext(base) }
    override fun getAssets(): AssetManager = throw FileNotFoundException("adrop_service.json")
}

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    /**
     * A getter, so each use reads whichever SDK instance is current after a test initializes
     * again.
     */
    private val api get() = AdropSdk.getInstance().apiClient()

    /** Runs [call] as the SDK's jobs do; returns its result and the (path, input) of each [op] sent meanwhile. */
    private fun <T> sent(op: String, call: suspend () -> T): Pair<T, List<Pair<String, JSONObject>>> {
        // Counting from the current size leaves out requests recorded before this call.
        val before = StandIn.requests().size
        val result = runBlocking { call() }
        // Requests of other operations are filtered out by operationName.
        return result to StandIn.requests().drop(before).filter { it.optString("operationName") == op }
            .map { it.getString("path") to it.getJSONObject("input") }
    }

    @Test
    fun anAdRequestCarriesTheDeviceFieldsAndReturnsTheAds() {
        val app = initSdk()
        val store = AdropSdk.getInstance().configStore()
        val (res, reqs) = sent("RequestAds") { api.fetchAdById("unit-banner") }
        assertNull(res.errorCode)
        assertEquals("unit-banner:c1_k1", (res.response?.data as AdResponseData).requestAds!!.single()!!.id)
        // ads came back from client 3, so client 1 is not asked
        val (path, input) = reqs.single()
        assertEquals("/request-ads", path)
        assertEquals(store.uid, input.getString("uid"))
        assertEquals("unit-banner", input.getString("unit"))
        assertEquals(store.sdkVersion, input.getString("sdkv"))
        val screen = app.resources.displayMetrics
        // Size is sent in pixels from the display metrics as doubles; delta 0.0 demands exact
        // equality.
        assertEquals(screen.widthPixels.toDouble(), input.getJSONObject("size").getDouble("width"), 0.0)
        assertEquals(screen.heightPixels.toDouble(), input.getJSONObject("size").getDouble("height"), 0.0)
        assertTrue(input.getBoolean("portrait"))
        // Switching the qualifiers to landscape must turn portrait false on the next request's
        // input.
        RuntimeEnvironment.setQualifiers("+land")
        assertFalse(sent("RequestAds") { api.fetchAdById("unit-banner") }.second.single().second.getBoolean("portrait"))
    }

    @Test
    fun aResultWithoutAdsIsAskedAgainOfClient1() {
        initSdk()
        val (ads, adsSent) = sent("RequestAds") { api.fetchAdById("apitest-no-such-unit") }
        assertEquals(listOf("/request-ads", "/graphql"), adsSent.map { it.first })
        // The /graphql request repeats the first request's reqAt, so both carry the same request
        // time.
        assertEquals(adsSent[0].second.getLong("reqAt"), adsSent[1].second.getLong("reqAt"))
        assertNull(ads.errorCode)
        val (one, oneSent) = sent("RequestAd") { api.fetchAdData("apitest-no-such-unit") }
        assertEquals(listOf("/request-ads", "/graphql"), oneSent.map { it.first })
        // With no ad from either path, the single-ad lookup still succeeds, with a null requestAd
        // rather than an error code.
        assertNull((one.response?.data as ApiData).requestAd)
        // the single-ad lookup with an ad: read whole, no fallback
        val (native, nativeSent) = sent("RequestAd") { api.fetchAdData("unit-native") }
        assertEquals(1, nativeSent.size)
        val ad = (native.response?.data as ApiData).requestAd!!
        assertEquals(AdFormat.NATIVE, ad.format)
        assertEquals("Stub Profile", ad.profile?.displayName)
        assertEquals("price", ad.extra!!.first()?.id)
    }

    @Test
    fun client1sAnswerIsReturnedWhenClient3HasNoAds() {
        initSdk()
        // stand-in: unit-fallback is served at /graphql only
        val (res, reqs) = sent("RequestAds") { api.fetchAdById("unit-fallback") }
        assertEquals(listOf("/request-ads", "/graphql"), reqs.map { it.first })
        assertEquals(1, (res.response?.data as AdResponseData).requestAds!!.size)
    }

    @Test
    fun aRejectedAppKeyIsTheUsageLimitAndIsNotSentAgain() {
        AdropSdk.instance = null
        Adrop.initialize(NoKeyApp(RuntimeEnvironment.getApplication()), false, arrayOf())
        val (res, reqs) = sent("RequestAds") { api.fetchAdById("unit-banner") }
        // Without an app key, the ad request fails with the usage-limit code and no response, and
        // no /graphql request follows.
        assertEquals(AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED, res.errorCode)
        assertNull(res.response)
        assertEquals(listOf("/request-ads"), reqs.map { it.first })
        // Recording an event afterwards still sends exactly one /events request, but it returns
        // false.
        val (logged, events) = sent("RecordEvent") { api.recordEvent("AD_TRY", "unit-banner") }
        assertFalse(logged)
        assertEquals(listOf("/events"), events.map { it.first })
    }

    @Test
    fun anEventIsTrueWhenTheServerSaysOk() {
        initSdk()
        val before = StandIn.events().size
        // A blank unit id is still accepted; the event and transaction id pair must appear among
        // the newly recorded events.
        assertTrue(runBlocking { api.logEvent(AdEvent.AD_CLICK, "apitest-tx", " ") })
        assertTrue(StandIn.events().drop(before).contains("AD_CLICK" to "apitest-tx"))
    }

    @Test
    fun anEventIsFalseWhenTheServerSaysAnythingElse() {
        initSdk()
        // stand-in: an event with an empty key is answered "invalid"
        val (logged, reqs) = sent("RecordEvent") { api.recordEvent("", "apitest") }
        // False comes back after exactly one /events request, with no retry.
        assertFalse(logged)
        assertEquals(listOf("/events"), reqs.map { it.first })
    }
}
