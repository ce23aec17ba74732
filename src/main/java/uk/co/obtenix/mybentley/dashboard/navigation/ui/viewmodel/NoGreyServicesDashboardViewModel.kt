/*
 * A base view model for dashboard cards that are visible only while the vehicle has no enabled
 * service and no grey services.
 */
package uk.co.obtenix.mybentley.dashboard.navigation.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModuleViewModel
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vehicle.hasGreyServices

abstract class NoGreyServicesDashboardViewModel(val vehicleViewModel: VehicleViewModel) : DashboardModuleViewModel()
{
    /**
     * Only hasServiceEnabled is passed as the source; hasGreyServices() is just read inside the
     * block each time it runs.
     */
    val bindable: ValueBindable<Boolean> = computedBindable(vehicleViewModel.hasServiceEnabled) {
        vehicleViewModel.hasServiceEnabled.value.not() && vehicleViewModel.vehicle.hasGreyServices().not()
    }
    
    override val visibleBindable: ValueBindable<Boolean>
        get() = bindable
}
