/*
 * Models the possible outcomes of a scheduled current-report request as a closed set of cases, two
 * of which carry data (the error or the scheduled instant), and maps each case onto the generic
 * RefreshResult.
 */
package uk.co.obtenix.mybentley.vsr.data

import java.time.Instant

import technology.cariad.cat.mbb.exceptions.MBBError

import uk.co.obtenix.mybentley.util.loadables.RefreshResult

sealed class ScheduledGetCurrentReportResult {

    data object Success : ScheduledGetCurrentReportResult()
    data object Disabled : ScheduledGetCurrentReportResult()
    data object NoUpdateScheduled : ScheduledGetCurrentReportResult()
    data object NotSupportedByVehicle : ScheduledGetCurrentReportResult()
    class Failure(val error: MBBError) : ScheduledGetCurrentReportResult()
    class ScheduledUpdateTimeNotReached(val scheduledDate: Instant) : ScheduledGetCurrentReportResult()

    /**
     * The class is sealed, so this when covers every case. Only Success and Failure map to their
     * matching results; every other case becomes Skipped with a reason text, and
     * ScheduledUpdateTimeNotReached puts its instant into that text.
     */
    fun toRefreshResult(): RefreshResult {
        return when (this) {
            Success -> RefreshResult.Success()
            is Failure -> RefreshResult.Fail(error)
            NoUpdateScheduled -> RefreshResult.Skipped("No request is scheduled")
            is ScheduledUpdateTimeNotReached -> RefreshResult.Skipped("Scheduled request time is not reached yet, scheduled date='$scheduledDate'")
            NotSupportedByVehicle -> RefreshResult.Skipped("Get current request is not supported by vehicle")
            Disabled -> RefreshResult.Skipped("Automatic get current requests are disabled in debug menu")
        }
    }
}
