/*
 * Model that produces a concrete message for whichever vehicle it is given.
 */
package uk.co.obtenix.mybentley.messages.domain

import uk.co.obtenix.mybentley.messages.data.Message
import uk.co.obtenix.mybentley.vehicle.Vehicle

interface VehicleMessageModel {
	fun createMessage(vehicle: Vehicle): Message
}
