package util.singleton

import android.app.Application
import android.os.Handler
import android.os.Looper
import app.config.ConfigStore
import app.threading.HandlerExecutor
import app.threading.LoggedDispatcher
import ads.request.AdApiClient
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * The process-wide SDK object: the Application set by Adrop.initialize, the target-country flag,
 * the main-thread executor, the background scope of all jobs, the API client, the settings and
 * the view-visibility registry.
 */
class AdropSdk {

    private var application: Application? = null

    /**
     * The Application given to Adrop.initialize; reading it before then throws, which the loads
     * rely on.
     */
    var context: Application
        get() = application ?: throw IllegalStateException("Adrop SDK is not initialized.")
        set(value) {
            application = value
        }

    /** False once applyTargets rejected this device's country. */
    @Volatile
    var isTargetCountry: Boolean = true

    /**
     * Lazy, so the main Looper is looked up only on first use.
     */
    private val executor by lazy { HandlerExecutor(Handler(Looper.getMainLooper())) }
    private val dispatcher = LoggedDispatcher(AdropSdk::class.java)
    /**
     * With SupervisorJob, one failed job cancels neither the scope nor its other jobs; the handler
     * receives their uncaught exceptions.
     */
    private val launcher = CoroutineScope(SupervisorJob() + dispatcher.dispatcher + dispatcher.exceptionHandler)
    private val apiClient by lazy { AdApiClient() }
    /**
     * Lazy and built from context, so first use before initialize throws.
     */
    private val configStore by lazy { ConfigStore(context) }
    private val bannerRegistry by lazy { VisibilityRegistry() }

    /** Throws when the SDK has no Application yet. */
    fun checkInitialized() {
        // Only the getter's throw matters; the value is discarded.
        context
    }

    /** Runs on the main thread. */
    fun executor(): HandlerExecutor = executor

    /** The one background scope that every job of the SDK is launched in. */
    fun launcher(): CoroutineScope = launcher

    internal fun apiClient(): AdApiClient = apiClient

    internal fun configStore(): ConfigStore = configStore

    /** Watches registered views and tells their ViewVisibilityListener. */
    fun bannerRegistry(): VisibilityRegistry = bannerRegistry

    companion object {
        @JvmField
        var instance: AdropSdk? = null

        private val provider = InstanceProvider()

        @JvmStatic
        fun getInstance(): AdropSdk = provider.instance

        /**
         * Applies the target countries: an empty list accepts every device, otherwise the
         * device's country must be one of them. Returns the new flag.
         */
        @JvmStatic
        fun applyTargets(countries: Array<String>): Boolean {
            // The default locale's country, such as "KR"; it is empty when the locale sets none,
            // and then only an empty list entry matches.
            val country = Locale.getDefault().country
            // Case is ignored: "kr" in the list accepts a device in "KR".
            val accepted = countries.isEmpty() || countries.any { it.equals(country, ignoreCase = true) }
            getInstance().isTargetCountry = accepted
            return accepted
        }
    }
}
