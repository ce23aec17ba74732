/*
 * The switch of one vehicle service in the service list. Its state follows the vehicle's
 * capabilities: on while the service is enabled, off while the user switched it off, and an info
 * button instead of the switch while it is disabled for another reason. toggle switches the
 * service on or off at the backend and returns the error, or null on success.
 */
package uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.mbb.MBBService
import technology.cariad.cat.mbb.disabledReasons
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.isSwitchOffAllowed
import technology.cariad.cat.mbb.isSwitchOnAllowed
import technology.cariad.cat.mbb.isSwitchedOff
import technology.cariad.cat.mbb.switchOff
import technology.cariad.cat.mbb.switchOn
import technology.cariad.cat.utility.completion.awaitCallback
import uk.co.obtenix.mybentley.common.service.mbb.serviceDeactivationReason
import uk.co.obtenix.mybentley.common.service.mbb.sortByDisabledOrder
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui.viewmodel.VehicleServiceListViewModel.DeactivatableServiceType

class DeactivatableServiceViewModel(val vehicle: Vehicle, val type: DeactivatableServiceType) {

    enum class Purpose { ACTIVATE, DEACTIVATE }

    data class State(
        val isChecked: Boolean,
        val isClickable: Boolean,
        val showsDeactivate: Boolean,
        val deactivationReason: DeactivationReason?,
    )

    private val mbbService: MBBService
        get() = type.findMbbService(vehicle)

    val purpose: Purpose
        get() = if (mbbService.isSwitchedOff()) Purpose.ACTIVATE else Purpose.DEACTIVATE

    val serviceState: ValueBindable<State> = computedBindable(vehicle.capabilities) {
        val service = mbbService
        val reason = loadErrorReason()
        State(
            isChecked = service.disabledReasons == null,
            isClickable = service.isSwitchOffAllowed() || service.isSwitchOnAllowed(),
            showsDeactivate = reason != null && !service.isSwitchedOff(),
            deactivationReason = reason,
        )
    }

    /** Why the service is disabled, other than being switched off; null while it is enabled. */
    fun loadErrorReason(): DeactivationReason? =
        mbbService.disabledReasons?.sortByDisabledOrder()?.firstOrNull()?.serviceDeactivationReason(null, null, null, null)

    suspend fun toggle(): MBBError? = awaitCallback { completion ->
        when (purpose) {
            Purpose.ACTIVATE -> mbbService.switchOn(completion = completion)
            Purpose.DEACTIVATE -> mbbService.switchOff(completion = completion)
        }
    }
}
