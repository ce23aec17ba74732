/*
 * Contract for view models of a vehicle service, exposing why the service is deactivated and
 * whether it is enabled. DefaultVehicleServiceViewModel derives the second from the first.
 */
package uk.co.obtenix.mybentley.common.service.mbb

import de.ixmevex.bindables.ValueBindable

import uk.co.obtenix.mybentley.common.ui.viewmodel.ViewModel
import uk.co.obtenix.mybentley.observables.DeactivationReasonBindable

interface VehicleServiceViewModel : ViewModel {
    /**
     * The reason why the related service is deactivated (if the service is or should be disabled).
     */
    val deactivationReason: DeactivationReasonBindable
    /**
     * Whether the related service is enabled.
     */
    fun isEnabled(): ValueBindable<Boolean>

}
