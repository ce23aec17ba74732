/*
 * App events that ask the dashboard to lock or unlock the vehicle with this VIN (e.g. from a
 * notification or a shortcut); they lead to that vehicle's dashboard.
 */
package uk.co.obtenix.mybentley.rlu.data.model

import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.VehicleDashboard
import uk.co.obtenix.mybentley.common.domain.VehicleViewDependentAction
import uk.co.obtenix.mybentley.common.domain.VehicleWithVIN

sealed class RLUViewDependentAction(override val vin: String) : VehicleViewDependentAction {

    class Lock(vin: String) : RLUViewDependentAction(vin)

    class Unlock(vin: String) : RLUViewDependentAction(vin)

    override val target get() = LoggedIn(VehicleDashboard(VehicleWithVIN(vin)))
}
