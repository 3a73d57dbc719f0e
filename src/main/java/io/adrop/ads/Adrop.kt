/*
 * Holds the SDK's process-wide setup. initialize records the production flag and asks
 * AdropSdk.applyTargets whether targeting applies; only then does it give the Application to the
 * shared AdropSdk instance and start a remote config fetch. It then registers itself on the
 * process lifecycle, so each onStop enqueues a one-time metrics flush worker. setUID reads the
 * config store from the same shared instance, and its errors are caught and logged only outside
 * production.
 */
package io.adrop.ads

import android.app.Application
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import io.adrop.ads.metrics.AdropMetricsFlushWorker
import org.json.JSONObject
import app.config2.Sha256Hasher
import util.singleton.AdropSdk

object Adrop : DefaultLifecycleObserver {

    @JvmStatic
    var isProduction: Boolean = false
        private set

    @JvmStatic
    val sdkVersion: String
        get() = "1.1.4-zing.1"

    @JvmStatic
    fun initialize(context: Application, production: Boolean = false) {
        // Delegates with an empty country list.
        initialize(context, production, arrayOf())
    }

    @JvmStatic
    fun initialize(context: Application, production: Boolean, targetCountries: Array<String> = arrayOf()) {
        this.isProduction = production
        if (!this.isProduction) {
            val productionWarning = "⚠️ !!ATTENTION!! ⚠️\nAdrop is not in production mode.\nPlease make sure that the Adrop SDK is set to production mode before deployment.\nLearn more: https://docs.sdk.example/fundamentals/get-started/add-to-android#initialize"
            Log.w("Adrop::" + javaClass.simpleName, productionWarning)
        }

        // This result gates the context assignment below. When it is false, context is not set
        // here, and onStop later returns early if reading it throws.
        AdropSdk.getInstance().isTargetCountry = AdropSdk.applyTargets(targetCountries)
        if (AdropSdk.getInstance().isTargetCountry) {
            AdropSdk.getInstance().context = context
            val configStore = AdropSdk.getInstance().configStore()
            configStore.fetchRemoteConfig()
        }

        // Observer registration is posted to the SDK executor rather than done inline.
        AdropSdk.getInstance().executor().execute {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@Adrop)
        }
    }

    @JvmStatic
    fun setUID(uid: String) {
        try {
            val configStore = AdropSdk.getInstance().configStore()
            val jsonObject = JSONObject().put("uid", uid)
            // The uid is wrapped as a JSON object and that JSON text is hashed. For "abc" the
            // stored value is the digest of {"uid":"abc"}, not of abc itself.
            val hash = Sha256Hasher.sha256(input = jsonObject.toString())
            configStore.updateUid(uid = hash)
        } catch (e: Exception) {
            // Errors are swallowed, and the log line appears only in non-production mode.
            if (!isProduction) {
                Log.e("Adrop::" + javaClass.simpleName, "setUID function can only be used after calling initialize.")
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // If the context cannot be read, no flush is scheduled for this stop.
        val applicationContext = try {
            AdropSdk.getInstance().context
        } catch (e: Exception) {
            return
        }

        // A new one-time request is enqueued on each stop of the process lifecycle.
        val oneTimeWorkRequest = OneTimeWorkRequest.Builder(AdropMetricsFlushWorker::class.java).build()
        WorkManager.getInstance(applicationContext).enqueue(oneTimeWorkRequest)
    }
}
