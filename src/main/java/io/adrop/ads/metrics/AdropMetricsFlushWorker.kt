/*
 * Runs as a WorkManager job that lets AdropMetrics reschedule any pending property flush.
 */
package io.adrop.ads.metrics

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

internal class AdropMetricsFlushWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): ListenableWorker.Result {
        // Success is reported even when the flush returns early, so no retry is requested.
        AdropMetrics.flushPendingProperty()
        return ListenableWorker.Result.success()
    }
}
