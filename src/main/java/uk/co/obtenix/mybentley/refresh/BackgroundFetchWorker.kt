/*
 * Runs as the job scheduled by BackgroundFetch. It refreshes the app's refresh tree with the
 * background-fetch trigger and maps the outcome to a worker result. Success and Skipped report
 * success, and so does a compound result without errors. A compound result with errors, or a Fail,
 * returns Result.failure().
 */
package uk.co.obtenix.mybentley.refresh

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.coroutineScope
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshResult
import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.refresh.AppRefresh

class BackgroundFetchWorker(
    context: Context, workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {
    override suspend fun doWork(): Result = coroutineScope {
        L.logInfo { "doWork(): Performing background fetch" }
        val refreshResult =
            AppRefresh.refreshNode.refresh2(RefreshTrigger.BackgroundFetch)
        when (refreshResult) {
            is RefreshResult.Success, is RefreshResult.Skipped -> Result.success()
            is CompoundRefreshResult -> if (refreshResult.hasError()) Result.failure() else Result.success()
            // Fail is the only other kind of result.
            else -> Result.failure()
        }
    }
}
