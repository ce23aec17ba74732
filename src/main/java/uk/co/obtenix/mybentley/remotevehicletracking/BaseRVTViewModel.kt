/*
 * Base for the RVT view models: they start in the loading state and refresh only the service's
 * report loadable.
 */
package uk.co.obtenix.mybentley.remotevehicletracking

import de.ixmevex.bindables.constantBindable
import uk.co.obtenix.mybentley.common.service.mbb.RefreshableVehicleServiceViewModel
import uk.co.obtenix.mybentley.vehicle.Vehicle

abstract class BaseRVTViewModel(vehicle: Vehicle, service: RVTService) :
    RefreshableVehicleServiceViewModel<RVTService>(vehicle, service) {

    override val loadingState = constantBindable(value = true)

    override val supportedServices
        get() = setOf(service.reportLoadable)
}
