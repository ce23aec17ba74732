/*
 * Records whether parking in or parking out is available, both false by default.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

data class ParkingManeuversAvailabilityMEB(
    val isParkingInAvailable: Boolean = false,
    val isParkingOutAvailable: Boolean = false,
)
