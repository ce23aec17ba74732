/*
 * Schedules and cancels one periodic WorkManager job that runs BackgroundFetchWorker. schedule
 * builds a request that repeats every eight hours, with a two-hour flex window, runs only while a
 * network is connected and has the constraints from buildConstraints, and enqueues it under a
 * fixed unique name. cancel uses the same name, so the two strings must stay identical.
 */
package uk.co.obtenix.mybentley.refresh

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import technology.cariad.cat.logger.L

object BackgroundFetch {
    private val enqueueMessage get() = "start(): Enqueuing background fetch work"
    fun buildConstraints(): Constraints = Constraints.Builder()
        .setRequiresBatteryNotLow(true)
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    fun schedule(context: Context) {
        val work = PeriodicWorkRequestBuilder<BackgroundFetchWorker>(
            repeatInterval = 8,
            repeatIntervalTimeUnit = TimeUnit.HOURS,
            flexTimeInterval = 2,
            flexTimeIntervalUnit = TimeUnit.HOURS
        )
            .setConstraints(buildConstraints())
            .addTag("myBentleyBackgroundFetch")
            .build()
        L.logInfo { enqueueMessage }
        // KEEP leaves an already enqueued job with this name untouched, so calling schedule again
        // does not reset its timing.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "myBentleyBackgroundFetch",
            ExistingPeriodicWorkPolicy.KEEP,
            work
        )
    }

    fun cancel(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork("myBentleyBackgroundFetch")
    }
}
