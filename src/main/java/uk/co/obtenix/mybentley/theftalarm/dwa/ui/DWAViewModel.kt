/*
 * View model of the theft alarm (DWA) of one vehicle: the alert history the car reported, newest
 * first, whether the alarm is active, and the icon, title and subtitle of the theft alarm
 * overview. The alert list action asks for confirmation and then deletes the history on the
 * backend; once deleted, the history is reloaded, and a failure shows a dialog that offers a retry.
 */
package uk.co.obtenix.mybentley.theftalarm.dwa.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import java.time.OffsetDateTime
import java.time.ZoneId
import kotlin.coroutines.suspendCoroutine
import technology.cariad.cat.mbb.theftalarm.TheftAlarmAlert
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.getErrorOrNull
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.common.service.mbb.RefreshableVehicleServiceViewModel
import uk.co.obtenix.mybentley.theftalarm.dwa.data.DWAService
import uk.co.obtenix.mybentley.theftalarm.ui.viewmodel.TheftAlarmAlertViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.specialmodes.VTSSpecialModeViewModel
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.util.kotlin.getStringResource
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgress
import uk.co.obtenix.mybentley.vehicle.Vehicle

class DWAViewModel(vehicle: Vehicle, private val dwaService: DWAService) :
    RefreshableVehicleServiceViewModel<DWAService>(vehicle, dwaService) {

    data class Alert(val reason: Reason, val timestamp: OffsetDateTime) {
        enum class Reason { INTERIOR, EXTERIOR, MOVEMENT, TRAILER, UNKNOWN }
    }

    /**
     * What the theft alarm details tab shows; TheftAlarmViewModel builds it.
     */
    data class DWAUiState(
        val alertActive: Boolean,
        val isTowingOperationMode: VTSSpecialModeViewModel?,
        val isAlertCardVisible: Boolean,
        val hasAlertNeedingAttention: Boolean,
        val alertViewModels: List<TheftAlarmAlertViewModel>,
        @DrawableRes val overviewIconRes: Int,
        @StringRes val overviewTitleRes: Int,
        val overviewSubtitle: String?,
    )

    /**
     * Read by the base class while it is constructed, so it goes through rolesAndRights, which the
     * base class already holds, and not through dwaService.
     */
    override val supportedServices: Set<SuspendLoadable<*, *>>
        get() = rolesAndRights.let { setOf(it.reportLoadable, it.alertsLoadable) }

    val alerts: ValueBindable<List<Alert>> = computedBindable(dwaService.alertsLoadable) {
        (dwaService.alertsLoadable.value as? List<*>).orEmpty().filterIsInstance<TheftAlarmAlert>().map {
            Alert(it.reason.toAlertReason(), OffsetDateTime.ofInstant(it.occurrence.toInstant(), ZoneId.systemDefault()))
        }.sortedWith(DWAViewModelAlertsComparator())
    }

    val isActive: ValueBindable<Boolean> = isEnabled()

    val disabledFlag: ValueBindable<Boolean> = computedBindable(isActive) { !isActive.value }

    @get:DrawableRes
    val iconRes: Int
        get() = if (alerts.value.isEmpty()) R.drawable.dwa_overview_no_alerts else R.drawable.dwa_overview_alerts

    @get:StringRes
    val titleRes: Int
        get() = if (alerts.value.isEmpty()) R.string.dwa_alert_state_no_alerts else R.string.dwa_alert_state_alerts

    /**
     * The date of the newest alert, or null while there is none.
     */
    val subtitle: String?
        get() = alerts.value.firstOrNull()?.let {
            getStringResource(
                R.string.dwa_last_alert_description,
                AppDateUtils.TimeFormat.NUMERICAL_DATE_MONTH_YEAR.format(it.timestamp)
            )
        }

    /**
     * Asks whether the alert history should be reset, and resets it when the user confirms.
     */
    fun onAlertListActionClicked(presenting: UIRequestSendingPresenting) {
        presenting.showDialog(
            AlertDialogs.createConfirmDialog(
                title = getStringResource(R.string.dwa_reset_alerts_title),
                message = getStringResource(R.string.dwa_reset_alerts_message),
                onConfirm = { resetAlerts(presenting) }
            )
        )
    }

    fun resetAlerts(presenting: UIRequestSendingPresenting) {
        presenting.launchRequestWithProgress(
            progressText = getStringResource(R.string.dwa_reset_alerts_progress),
            handleFailure = { error -> ResetAlertsErrorHandler(presenting, this, presenting).onError(error) }
        ) {
            (deleteAlertHistory() as? Failure<*, *>)?.error as SDKError?
        }
    }

    /**
     * Deletes the history on the backend, then reloads it (DeleteAlertHistoryErrorCallback).
     */
    private suspend fun deleteAlertHistory(): Any = suspendCoroutine { continuation ->
        dwaService.mbbService.deleteHistory { result ->
            DeleteAlertHistoryErrorCallback(continuation, this).invoke(result.getErrorOrNull())
        }
    }
}
