/*
 * Builds the view model for a point of interest, using the vehicle variant for vehicle points and
 * the plain one for all others. A vehicle point is paired with the vehicle view model whose VIN
 * matches the point's vehicle, taken from the current vehicles list.
 */
package uk.co.obtenix.mybentley.navigation.poi

import de.ixmevex.bindables.ValueBindable
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.VehiclePointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.VehiclePOIViewModel
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class POIViewModelFactory(
    val navigationContext: NavigationContext,
    val vehicles: ValueBindable<List<VehicleViewModel>>
) {
    /**
     * Reads vehicles.value at call time, so later list changes do not reach view models already
     * made; if several share a VIN, the first wins.
     */
    fun createViewModel(pointOfInterest: PointOfInterest): POIViewModel = when (pointOfInterest) {
        is VehiclePointOfInterest -> {
            // null when no vehicle view model has the same VIN
            val vehicle = vehicles.value.firstOrNull { it.vin == pointOfInterest.vehicle.vin }
            VehiclePOIViewModel(pointOfInterest, navigationContext, vehicle)
        }
        else -> POIViewModel(pointOfInterest, navigationContext)
    }
}
