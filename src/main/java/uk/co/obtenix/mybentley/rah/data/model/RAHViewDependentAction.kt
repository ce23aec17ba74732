/*
 * Defines the two remote heating actions a view can carry out for one vehicle, Start and Stop,
 * each holding the VIN and both leading to the same quick-start screen.
 */
package uk.co.obtenix.mybentley.rah.data.model

import uk.co.obtenix.mybentley.common.domain.CarRemote
import uk.co.obtenix.mybentley.common.domain.CarRemoteWithVIN
import uk.co.obtenix.mybentley.common.domain.LoggedIn
import uk.co.obtenix.mybentley.common.domain.RAH
import uk.co.obtenix.mybentley.common.domain.RAHTarget
import uk.co.obtenix.mybentley.common.domain.VehicleViewDependentAction

sealed class RAHViewDependentAction(override val vin: String) : VehicleViewDependentAction {
	class Start(vin: String) : RAHViewDependentAction(vin)
	class Stop(vin: String) : RAHViewDependentAction(vin)
	/**
	 * Recomputed on each access, and identical for Start and Stop: a logged-in car remote for this
	 * VIN on RAH quick start.
	 */
	override val target: LoggedIn
		get() = LoggedIn(CarRemote(CarRemoteWithVIN(vin, RAH(RAHTarget.QuickStart())))
		)
}
