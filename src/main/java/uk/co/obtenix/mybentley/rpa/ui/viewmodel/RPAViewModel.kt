/*
 * Exposes an RPAService and its vehicle as bindables for refresh, deactivation, error and enabled
 * state, and runs the start/stop cycle of an RPA session. startRPA asks the service's rpaStarter
 * for a fragment. When the started flow signals finish, handleOnRPAFinish runs the caller's
 * callback on a WorkerHandler coroutine and then rpaStopped clears the service jobs.
 * suspendRefresh and resumeRefresh bracket a session: resume restarts background refresh, stops
 * RPA on the service and clears rpaActive.
 */
package uk.co.obtenix.mybentley.rpa.ui.viewmodel

import androidx.fragment.app.Fragment

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.bind
import de.ixmevex.bindables.valueBindable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import technology.cariad.cat.logger.L

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.bluetooth.BluetoothService
import uk.co.obtenix.mybentley.bluetooth.RPAServiceConnectionStateViewModel
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.common.service.RefreshableViewModel
import uk.co.obtenix.mybentley.common.service.ServiceViewModel
import uk.co.obtenix.mybentley.common.service.mbb.VehicleServiceViewModel
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.errorhandling.BLEIdentError
import uk.co.obtenix.mybentley.observables.DeactivationReasonBindable
import uk.co.obtenix.mybentley.observables.ErrorBindable
import uk.co.obtenix.mybentley.observables.createErrorBindable
import uk.co.obtenix.mybentley.observables.newDeactivationReasonBindable
import uk.co.obtenix.mybentley.rpa.data.RPAService
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.refresh.AppRefresh
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.isPrimaryUserNominated

class RPAViewModel(
    val vehicle: Vehicle,
    override val service: RPAService
) : VehicleServiceViewModel, ServiceViewModel<RPAService>, RefreshableViewModel {

    /**
     * Mirrors the BLE service's loading state and is recomputed whenever that bindable changes.
     */
    override val refreshingState = bind(arrayOf(service.bleService.bleConnected)) {
        service.bleService.bleConnected.value
    }

    override val deactivationReason: DeactivationReasonBindable =
        newDeactivationReasonBindable(ApplicationContextProvider.applicationContext, vehicle.capabilities) {
            // A vehicle without a nominated primary user always reports PrimaryUserNotVerified,
            // whatever reason the service gives.
            if (!vehicle.isPrimaryUserNominated) {
                DeactivationReason.PrimaryUserNotVerified
            } else {
                service.deactivationReason
            }
        }

    // Pairing agreement and missing permission errors are not reported through this bindable.
    override val errorState: ErrorBindable = createErrorBindable(
        service.status, service.bleErrorBindable
    ) {
        val bleError = service.bleErrorBindable.value
        // An Error status takes precedence and bleErrorBindable is then ignored; for example,
        // Error(PermissionMissing) yields null even when bleError is set, while any non-error
        // status reports bleError.
        val error = when (val status = service.status.value) {
            is BluetoothService.Status.Error -> {
                when (val serviceError = status.error) {
                    is BLEIdentError.OnlineVehiclePairingError.AgreementNotGranted,
                    is BLEIdentError.PermissionMissing -> null

                    else -> serviceError
                }
            }
            else -> bleError
        }
        error
    }

    /**
     * Only vehicle.capabilities is a dependency, so the value is recomputed when capabilities
     * change; both conditions must hold for true.
     */
    private val enabled = bind(arrayOf(vehicle.capabilities)) {
        service.isServiceActive && vehicle.isPrimaryUserNominated
    }

    override fun isEnabled(): ValueBindable<Boolean> = enabled

    override val loadingState = valueBindable(emptyArray(), true)

    val rpaState = service.rpaStatusDisplay

    /**
     * Set to true only by activate and back to false only by resumeRefresh.
     */
    var rpaActive: Boolean = false
        private set

    val connectionStateViewModel = RPAServiceConnectionStateViewModel(this)

    val vin: String
        get() = service.vin

    val isRpaAvailable: Boolean
        get() = service.isDeviceCompatible

    fun suspendRefresh() {
        AppRefresh.stopBackgroundRefresh()
    }

    fun resumeRefresh() {
        AppRefresh.startBackgroundRefresh()
        // Resuming refresh also ends the session by stopping RPA on the service and clearing
        // rpaActive.
        service.stopRpa()
        rpaActive = false
    }

    suspend fun awaitConnectionState() {
        service.bleService.awaitConnection()
    }

    override suspend fun refresh2(refreshTrigger: RefreshTrigger) =
        service.bleService.refresh2(refreshTrigger)

    fun activate() {
        rpaActive = true
    }

    fun rpaStarted() =
        L.logDebug { "rpaStarted(): vin = $vin" }

    fun rpaStopped() {
        L.logDebug { "rpaStopped(): vin = $vin" }
        service.clearJobs()
    }

    fun startRPA(
        onRPAFinish: suspend () -> Unit
    ): Fragment? {
        // A null rpaStarter skips this block and falls through to the error log and a null result.
        service.rpaStarter?.let { starter ->
            val fragment = starter
                .start {
                    // Routed through handleOnRPAFinish so that rpaStopped always follows the
                    // caller's callback.
                    handleOnRPAFinish { onRPAFinish() }
                }.fold(
                    onSuccess = {
                        rpaStarted()
                        it as Fragment
                    },
                    onFailure = {
                        L.logError { "startRPA(): failed. Error = ${it.message}" }
                        null
                    }
                )
            // Only a successful start returns early; a failed start leaves fragment null and
            // continues to the logging below.
            if (fragment != null) {
                return fragment
            }
        }

        L.logError { "startRPA(): failed because of unknown vin = $vin" }
        return null
    }

    fun handleOnRPAFinish(onRPAFinish: suspend () -> Unit) {
        WorkerHandler.launch(Dispatchers.Main) {
            onRPAFinish()
            // Runs only after onRPAFinish returns normally; if the callback throws, the jobs are
            // not cleared here.
            rpaStopped()
        }
    }

    fun resetState() {
        // Restarts RPA on the service without changing rpaActive.
        service.startRpa()
    }
}
