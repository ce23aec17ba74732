/*
 * Records which parking directions, forward or backward, are available, both false by default.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

data class ParkingDirectionsAvailabilityMEB(
    val isForwardAvailable: Boolean = false,
    val isBackwardAvailable: Boolean = false,
)
