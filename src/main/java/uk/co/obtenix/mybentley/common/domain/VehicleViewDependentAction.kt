/*
 * View-dependent action that must also expose the VIN of the vehicle it concerns.
 */
package uk.co.obtenix.mybentley.common.domain

interface VehicleViewDependentAction : ViewDependentAction {
	val vin: String
}
