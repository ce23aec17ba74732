/*
 * Backs a vehicle picker for the widget. vehicleItems follows the current account's vehicle list
 * and maps each vehicle to a details model, giving an empty list when there is no list. Picking a
 * row passes its VIN to the callback given at construction.
 */
package uk.co.obtenix.mybentley.widgets.vsr.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.StringIdentifiable
import uk.co.obtenix.mybentley.common.ui.viewmodel.ViewModel
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.observables.childBindable
import uk.co.obtenix.mybentley.observables.derivedBindable
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.imageResource
import uk.co.obtenix.mybentley.login.useraccount.UserAccount

class VSRWidgetVehiclePickerViewModel(private val didSelectVehicleCallback: (String) -> Unit) : ViewModel {
    val vehicleItems = LoginManager.currentAccountBindable.childBindable {
        (it as UserAccount?)?.vehicleManager?.vehicleList
    }.derivedBindable {
        (it as List<Vehicle>?)?.map { vehicle -> VSRWidgetVehicleDetailsViewModel(vehicle) } ?: emptyList<VSRWidgetVehicleDetailsViewModel>()
    } as ValueBindable<List<VSRWidgetVehicleDetailsViewModel>>

    fun selectVehicle(vin: String) {
        didSelectVehicleCallback(vin)
    }

    /**
     * Every member accepts a null vehicle: the names and the image become null, and id becomes "0"
     * because hashCode() on a null receiver returns 0.
     */
    class VSRWidgetVehicleDetailsViewModel(val vehicle: Vehicle?) : StringIdentifiable {
        // Falls back to the vehicle's hash code when no VIN is known
        override val id: String
            get() = vehicle?.vin ?: vehicle.hashCode().toString()

        val remoteServicesAvailable = computedBindable(vehicle?.capabilities) {
            val services = vehicle?.services
            // Either service being available is enough; a missing service or a null isAvailable
            // counts as unavailable.
            val vsrAvailable = services?.vsrService?.isAvailable == true
            val rbcAvailable = services?.rbcService?.isAvailable == true

            return@computedBindable (vsrAvailable || rbcAvailable)
        }

        val displayName = computedBindable {
            vehicle?.displayName?.uppercase()
        }
        val vinText = computedBindable {
            vehicle?.vin
        }

        val count = vehicle?.imageResource
    }
}
