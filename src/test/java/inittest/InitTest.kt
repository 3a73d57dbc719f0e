/*
 * Tests SDK initialisation and the config store. It covers the remote config fetch, the uid kept
 * in preferences, how a different app key or setUID changes that uid, country targeting, and the
 * limit on refetching. RemoteConfig requests are read back from StandIn by their operationName.
 */
package inittest

import android.os.Looper
import app.config.ConfigStore
import app.config2.Sha256Hasher
import app.prefs.PrefsStore
import io.adrop.ads.Adrop
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.StandIn
import testutil.awaitUntil
import testutil.initSdk
import util.singleton.AdropSdk

@RunWith(RobolectricTestRunner::class)
class InitTest {

    private fun configRequests() = StandIn.requests().filter { it.optString("operationName") == "RemoteConfig" }

    @Test
    fun initializeFetchesTheRemoteConfigAndKeepsTheUid() {
        val app = initSdk()
        val store = AdropSdk.getInstance().configStore()
        awaitUntil { store.displayTagMacro == "{{ADROP_AD}}" }
        assertTrue(store.displayTag.contains("{{ADROP_AD}}"))
        assertEquals("stub-app-key", store.appKey)
        assertTrue(store.uid.isNotEmpty())
        // A new ConfigStore on the same application reads the same uid, so the uid is persisted
        // rather than held only in memory.
        assertEquals(store.uid, ConfigStore(app).uid)
    }

    @Test
    fun anotherAppKeyMakesANewUidAndClearsTheProperties() {
        val app = initSdk()
        val uid = AdropSdk.getInstance().configStore().uid
        // With a different app key and a custom property written to preferences, a newly built
        // ConfigStore must produce a new uid and reset CUSTOM_PROPERTY to "{}".
        PrefsStore(app).apply { appKey = "an-earlier-key"; putString("CUSTOM_PROPERTY", "{\"a\":1}") }
        assertNotEquals(uid, ConfigStore(app).uid)
        assertEquals("{}", PrefsStore(app).prefs.getString("CUSTOM_PROPERTY", null))
    }

    @Test
    fun setUidStoresTheHashAndFetchesTheConfigAgain() {
        initSdk()
        val store = AdropSdk.getInstance().configStore()
        // Waits for a fetch that carries the original uid, so the later check can only be met by a
        // new request.
        awaitUntil { configRequests().any { it.getJSONObject("input").optString("uid") == store.uid } }
        Adrop.setUID("user-1")
        // The stored uid is the SHA-256 of the JSON text {"uid":"user-1"}, not of the raw string.
        val hash = Sha256Hasher.sha256("{\"uid\":\"user-1\"}")
        assertEquals(hash, store.uid)
        awaitUntil { configRequests().any { it.getJSONObject("input").optString("uid") == hash } }
    }

    @Test
    fun targetCountriesDecideWhetherTheSdkStarts() {
        val here = Locale.getDefault().country
        // An empty target list lets the SDK start in any country.
        assertTrue(AdropSdk.applyTargets(arrayOf()))
        // Matching ignores case: the lowercased current country still matches, alongside "XX".
        assertTrue(AdropSdk.applyTargets(arrayOf("XX", here.lowercase())))
        initSdk(countries = arrayOf("XX"))
        assertFalse(AdropSdk.getInstance().isTargetCountry)
        // checkInitialized throws when the country is not a target.
        assertTrue(runCatching { AdropSdk.getInstance().checkInitialized() }.isFailure)
    }

    @Test
    fun theRemoteConfigIsFetchedAtMostEvery30Minutes() {
        val app = initSdk()
        val store = AdropSdk.getInstance().configStore()
        // the fetch has ended once it has stored its time, after the tag
        awaitUntil { PrefsStore(app).lastConfigAt > 0 }
        val count = configRequests().size
        store.fetchRemoteConfig()
        // About 500 ms of idling gives any further request time to show up before the count is
        // compared.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        assertEquals(count, configRequests().size)
    }
}
