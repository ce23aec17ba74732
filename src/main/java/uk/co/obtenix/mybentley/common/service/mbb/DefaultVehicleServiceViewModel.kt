/*
 * Base view model for a vehicle service backed by a RolesAndRights object, which is also returned
 * as the exposed service. The deactivation reason bindable reads
 * rolesAndRights.deactivationReason, and the enabled flag combines that reason with
 * rolesAndRights.isEnabled.
 */
package uk.co.obtenix.mybentley.common.service.mbb

import de.ixmevex.bindables.computedBindable
import de.ixmevex.bindables.ValueBindable

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.common.service.ServiceViewModel
import uk.co.obtenix.mybentley.common.service.data.Service
import uk.co.obtenix.mybentley.common.service.mbb.data.RolesAndRights
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.observables.DeactivationReasonBindable
import uk.co.obtenix.mybentley.observables.newDeactivationReasonBindable
import uk.co.obtenix.mybentley.vehicle.Vehicle

abstract class DefaultVehicleServiceViewModel<ServiceType : RolesAndRights>(
    val vehicle: Vehicle,
    val rolesAndRights: ServiceType,
) : AndroidViewModel(), VehicleServiceViewModel, ServiceViewModel<ServiceType> {
    // region Construction
    override val deactivationReason: DeactivationReasonBindable = newDeactivationReasonBindable(
        ApplicationContextProvider.applicationContext, vehicle.capabilities
    ) { rolesAndRights.deactivationReason }
    // endregion

    // region ViewModel
    override val service: ServiceType
        get() = rolesAndRights

    override fun isEnabled(): ValueBindable<Boolean> = enabled
    /**
     * True only when rolesAndRights.isEnabled holds and no deactivation reason is set. This
     * property is initialized after deactivationReason, which the lambda reads, so that bindable
     * already exists here.
     */
    private val enabled: ValueBindable<Boolean> = computedBindable(vehicle.capabilities) {
        (
            rolesAndRights.isEnabled
                && (deactivationReason.value == null)
        )
    }
    // endregion
}
