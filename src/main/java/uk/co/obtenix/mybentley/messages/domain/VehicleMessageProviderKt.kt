/*
 * Shortcut that wraps any model provider in a VehicleMessageProvider for one vehicle.
 */
package uk.co.obtenix.mybentley.messages.domain

import uk.co.obtenix.mybentley.vehicle.Vehicle

fun VehicleMessageModelProvider.createMessageProvider(vehicle: Vehicle): MessageProvider = VehicleMessageProvider(
	vehicle, this
)
