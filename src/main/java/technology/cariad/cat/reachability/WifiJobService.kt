/*
 * Runs a wifi check as a one-shot job that keeps itself going. schedule builds a job that fires
 * once after the poll interval. onStartJob then calls WifiManager and hands over to
 * stopAndRestart, which finishes the job and schedules the next one using the interval stored in
 * the extras. stop cancels the job by its fixed id, and onStopJob ends monitoring. The companion's
 * scheduled flag records the result of the last schedule call.
 */
package technology.cariad.cat.reachability

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

/**
 * JobService for scheduled checks of the wifi connection.
 */
class WifiJobService : JobService() {

    /**
     * Placed in the companion so callers can schedule or cancel without a service instance, and so
     * a running job can schedule its successor.
     */
    companion object {

        /**
         * Indicator that the job was successfully scheduled.
         */
        private var scheduled = false

        /*
         * True if scheduled.
         */
        fun isScheduled() = scheduled

        /**
         * Returns null instead of throwing when the service is missing or has the wrong type,
         * which lets schedule report false.
         */
        private fun getJobScheduler(context: Context): JobScheduler? {
            return context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler
        }

        /**
         * Schedules a 'wifi check' job
         * @param context The context
         * @param pollInterval The poll interval in milliseconds
         * @return true if scheduled successfully else false.
         */
        fun schedule(
            context: Context,
            pollInterval: Long = WifiManager.defaultPollInterval
        ): Boolean {

            // The same id is used for scheduling, for the pending check and for cancel, so the app
            // has at most one such job.
            val wifiJobId = WifiManager.jobId()
            val serviceName = context.packageName
            val className = WifiJobService::class.java.name

            // Points the job at this service class inside the calling app's package.
            val componentName = ComponentName(serviceName, className)

            val jobBuilder = JobInfo.Builder(wifiJobId, componentName).apply {

                setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                // Setting the minimum latency and the deadline to the same value makes the job run
                // once after about pollInterval; for example, 60000 ms gives one run roughly a
                // minute later. Repetition comes from stopAndRestart, not from a periodic job.
                setMinimumLatency(pollInterval)
                setOverrideDeadline(pollInterval)
                setPersisted(true)
                // The interval is stored in the extras so the next run can reschedule with the
                // same value instead of the default.
                setExtras(PersistableBundle().apply {
                    putLong(
                        "EXTRA_KEY_POLL_INTERVAL",
                        pollInterval
                    )
                })
            }

            // Without a scheduler nothing can run, so the flag is cleared and false is returned
            // before any job is touched.
            val jobScheduler = getJobScheduler(context)
                ?: return false.also { scheduled = false }

            val pendingBackgroundJob = jobScheduler.getPendingJob(WifiManager.jobId())

            if (pendingBackgroundJob != null) {

                logWarn("Reachability", null) {
                    "start(): Job still pending while trying to schedule a new one. -> Cancel pending job"
                }
                jobScheduler.cancel(WifiManager.jobId())
            }

            return try {
                val resultCode = jobScheduler.schedule(jobBuilder.build())

                // Only RESULT_SUCCESS counts as scheduled; any other code is logged with its value
                // and yields false.
                val result = when (resultCode) {

                    JobScheduler.RESULT_SUCCESS -> {
                        LCCLog.log(
                            LogMessage(
                                "Reachability",
                                LogLevel.Info,
                                { "start(): Successfully scheduled the WifiJobService with $pollInterval ms poll interval" },
                                null,
                                correctedClassFromThisDoNotUse(),
                                Thread.currentThread().name
                            )
                        )
                        true
                    }

                    else -> {
                        logWarn("Reachability", null) {
                            "start(): Failed to schedule WifiJobService. Error code = $resultCode"
                        }
                        false
                    }
                }
                result
            } catch (e: Exception) {
                // Any exception from building or scheduling the job is logged and turned into
                // false, so it never reaches the caller.
                logWarn("Reachability", e) { "start(): Failed to schedule WifiJobService" }
                false
            }.also {
                // Runs on both the success path and the catch path, so the flag always mirrors the
                // value returned.
                scheduled = it
            }
        }

        /**
         * Cancels the 'wifi check' job.
         * @param context The context
         */
        fun stop(
            context: Context
        ) {

            // The flag decides only whether the info line is logged; the cancel below runs either
            // way.
            if (isScheduled()) {

                LCCLog.log(
                    LogMessage(
                        "Reachability",
                        LogLevel.Info,
                        { "stop(): Stopping job WifiJobService.." },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
            }

            getJobScheduler(context)?.cancel(WifiManager.jobId())
        }
    }

    /**
     * Marks the job as finished and schedules it again after a short delay,
     * using the poll interval stored in the job's extras.
     * @param jobParameters Job parameters.
     */
    private fun stopAndRestart(jobParameters: JobParameters) {

        LCCLog.log(
            LogMessage(
                "Reachability",
                LogLevel.Verbose,
                { "stopAndRestart(): Mark the job as finished and schedule restart" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // Passing false asks the system not to retry this run, so continuation depends only on the
        // schedule call that follows.
        jobFinished(jobParameters, false)

        // Rescheduling runs on WifiManager's scope after a 100 ms delay instead of inline. The
        // interval is read from this run's extras and falls back to defaultPollInterval if the key
        // is missing, so an interval of 30000 ms stays 30000 ms on every cycle.
        WifiManager.scope.launch {
            delay(100)
            schedule(
                this@WifiJobService,
                jobParameters.extras.getLong("EXTRA_KEY_POLL_INTERVAL", WifiManager.defaultPollInterval)
            )
        }
    }

    /**
     * Called by the Android system when it's time to run the job.
     * @param jobParameters Job parameters.
     * @return True if your service needs to process the work (on a separate thread). False if there's no more work to be done for this job.
     */
    override fun onStartJob(jobParameters: JobParameters): Boolean {

        fun handleStart() {

            LCCLog.log(
                LogMessage(
                    "Reachability",
                    LogLevel.Verbose,
                    { "checkConnectivity(): Checking wifi connectivity.." },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )

            WifiManager.startMonitoring(this)
            WifiManager.registerNetworkCallbackAndWifiBroadcastReceiver(this)
            WifiManager.refreshWifi(this)
            stopAndRestart(jobParameters)
        }

        handleStart()
        // Returned after handleStart has finished, which already includes the jobFinished call in
        // stopAndRestart.
        return true
    }

    /**
     * Called by the Android system if the job is being stopped during execution.
     * @param jobParameters Job parameters.
     * @return True to indicate to the JobManager whether you'd like to reschedule this job based on the retry criteria provided at the time of job creation.
     * False to drop the job. Regardless of the value returned, your job must stop executing.
     */
    override fun onStopJob(jobParameters: JobParameters): Boolean {

        LCCLog.log(
            LogMessage(
                "Reachability",
                LogLevel.Verbose,
                { "onStopJob" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // The result of stopMonitoring is handed to the system as the request to reschedule this
        // job.
        return WifiManager.stopMonitoring()
    }
}
