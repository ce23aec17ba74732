/*
 * Extends the point-of-interest view model for a vehicle point with a car finder duration text. It
 * forwards lifecycle events to that car finder, which starts after the base model and stops before
 * it.
 */
package uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel

import androidx.lifecycle.LifecycleOwner
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.carfinder.ui.viewmodel.CarFinderViewModel
import uk.co.obtenix.mybentley.navigation.poi.data.model.VehiclePointOfInterest
import uk.co.obtenix.mybentley.observables.FormattingBindable
import uk.co.obtenix.mybentley.observables.createFormattingBindable
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class VehiclePOIViewModel(
    pointOfInterest: VehiclePointOfInterest,
    navigationContext: NavigationContext,
    val vehicleVieWModel: VehicleViewModel?,
) : POIViewModel(pointOfInterest, navigationContext) {
    private val vehicle = pointOfInterest.vehicle

    /**
     * Null when the vehicle has no services or no car finder service, which turns every car finder
     * call below into a no-op.
     */
    private val carFinderViewModel =
        vehicle.services?.carFinderService?.let { CarFinderViewModel(vehicle, it) }

    val formattingBindable: FormattingBindable = createFormattingBindable(
        *listOfNotNull(carFinderViewModel?.durationText).toTypedArray(),
    ) {
        // Shows "--" when there is no car finder or no duration value yet.
        carFinderViewModel?.durationText?.value ?: "--"
    }

    /**
     * Tapping the vehicle's picture on its card makes it the account's selected vehicle.
     */
    fun onSelectClick() {
        navigationContext.vehicleManager.selectVehicle(vehicle.vin)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        carFinderViewModel?.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        carFinderViewModel?.onDestroy(owner)
        super.onDestroy(owner)
    }
}
