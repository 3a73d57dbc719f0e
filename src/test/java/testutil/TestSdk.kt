package testutil

import android.app.Application
import android.os.Looper
import io.adrop.ads.Adrop
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import util.singleton.AdropSdk

/** The stand-in ad server that the build starts (stubs/ad_server.py) at adrop.api.base. */
object StandIn {
    private val base: String get() = System.getProperty("adrop.api.base") ?: "http://127.0.0.1:18765"

    private fun get(path: String) = JSONArray(URL(base + path).readText())

    /** The events the stand-in received, as (method, params) in arrival order. */
    fun events(): List<Pair<String, String>> = get("/_events").let { a ->
        (0 until a.length()).map { a.getJSONObject(it).let { e -> e.optString("method") to e.optString("params") } }
    }

    /** The operation inputs the stand-in received, in arrival order. */
    fun requests(): List<JSONObject> = get("/_requests").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /** The events with this method that arrive after [before], once [count] of them are in. */
    fun awaitEvents(method: String, count: Int, before: List<Pair<String, String>>): List<Pair<String, String>> {
        var got = emptyList<Pair<String, String>>()
        // Dropping before.size entries assumes the event list only grows, so earlier entries keep
        // their positions.
        awaitUntil { got = events().drop(before.size).filter { it.first == method }; got.size >= count }
        return got
    }
}

/** A fresh SDK object (the process-wide one outlives a Robolectric test), initialized for the app. */
fun initSdk(production: Boolean = false, countries: Array<String> = arrayOf()): Application {
    // Drops the process-wide instance so that initialize builds a new one for this test.
    AdropSdk.instance = null
    val app = RuntimeEnvironment.getApplication()
    Adrop.initialize(app, production, countries)
    return app
}

/** Idles the main looper until [done] holds, for at most [timeoutMs]; fails on time-out. */
fun awaitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
    // The default limit is 15 s.
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        // check throws IllegalStateException("timed out"), which fails the test.
        check(System.currentTimeMillis() < end) { "timed out" }
        // Main-looper tasks run between polls, and the sleep lets background threads make
        // progress.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
