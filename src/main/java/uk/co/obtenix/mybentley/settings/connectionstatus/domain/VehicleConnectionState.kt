/*
 * Whether a vehicle is currently available, as two singleton states.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.domain

sealed class VehicleConnectionState {
    data object Connected : VehicleConnectionState()
    data object Disconnected : VehicleConnectionState()
}
