/*
 * Shows a fixed phone number as a bindable value, with the shared RVT loading state.
 */
package uk.co.obtenix.mybentley.remotevehicletracking

import de.ixmevex.bindables.constantBindable
import uk.co.obtenix.mybentley.vehicle.Vehicle

open class RVTViewModel(vehicle: Vehicle, service: RVTService) :
    BaseRVTViewModel(vehicle, service) {

    val phoneNumber = constantBindable<String>(value = "(+1) 5550100000")
}
