/*
 * Defines a vehicle-scoped action, currently only Reload, whose target is always the logged-in
 * dashboard of the vehicle with the given VIN.
 */
package uk.co.obtenix.mybentley.vsr.data.model

import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.VehicleDashboard
import uk.co.obtenix.mybentley.common.domain.VehicleViewDependentAction
import uk.co.obtenix.mybentley.common.domain.VehicleWithVIN

sealed class VSRViewDependentAction(override val vin: String) : VehicleViewDependentAction {

    class Reload(vin: String) : VSRViewDependentAction(vin)

    override val target get() = LoggedIn(VehicleDashboard(VehicleWithVIN(vin)))
}
