/*
 * One vehicle's remote honk-and-flash state for the dashboard module and its banners. An Action
 * names the operation the user picked; sendAction turns it into a service request at the car's
 * last known position (from the car finder) and waits for the MBB answer, returning null on
 * success or the RHF error. pendingAction holds the latest action the service reported, and
 * isExecuting is true while the service still has an action pending.
 */
package uk.co.obtenix.mybentley.rhf.ui.viewmodel

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.mutableBindableOf
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashAction
import technology.cariad.cat.mbb.remotehonkandflash.ServiceRequest
import technology.cariad.cat.utility.result.Failure
import uk.co.obtenix.mybentley.common.service.DefaultPendingActionViewModel
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.errorhandling.RHFError
import uk.co.obtenix.mybentley.navigation.carfinder.ui.viewmodel.CarFinderViewModel
import uk.co.obtenix.mybentley.rhf.data.RHFService
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class RHFViewModel(
    vehicle: Vehicle,
    private val rhfService: RHFService,
    private val carFinderViewModel: CarFinderViewModel,
    val vehicleViewModel: VehicleViewModel,
) : DefaultPendingActionViewModel<RHFService, RemoteHonkAndFlashAction>(vehicle, rhfService) {

    enum class Operation(val type: RemoteHonkAndFlashAction.Type) {
        HONK(RemoteHonkAndFlashAction.Type.HONK),
        FLASH(RemoteHonkAndFlashAction.Type.FLASH),
        HONK_AND_FLASH(RemoteHonkAndFlashAction.Type.HONK_AND_FLASH),
    }

    data class Action(val operation: Operation)

    val pendingAction: MutableBindable<PendingAction<RemoteHonkAndFlashAction>?> = mutableBindableOf(null)

    val isExecuting: ValueBindable<Boolean> = pendingActionState

    init {
        viewModelScope.launch { pendingActionFlow.collect { pendingAction.value = it } }
    }

    /**
     * Without a known car position no request is sent. The spin is empty where the service is
     * not secured by an S-PIN.
     */
    suspend fun sendAction(action: Action, spin: String = ""): RHFError? {
        val coordinate = carFinderViewModel.location?.coordinate ?: return RHFError.UnknownUserLocationError
        val request = ServiceRequest(
            action.operation.type, null,
            coordinate.latitudeInMicrodegrees, coordinate.longitudeInMicrodegrees,
        )
        val result = rhfService.requestActionAndWait(request, spin)
        return (result as? Failure<*, *>)?.let { RHFError.RequestFailed(it.error as MBBError) }
    }
}
