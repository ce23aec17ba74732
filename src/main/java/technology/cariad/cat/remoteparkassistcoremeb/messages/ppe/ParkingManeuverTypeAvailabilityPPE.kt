/*
 * Which PPE parking maneuver types the car offers, one flag each.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

data class ParkingManeuverTypeAvailabilityPPE(
    val isParallelManeuverAvailable: Boolean = false,
    val isPerpendicularManeuverAvailable: Boolean = false,
    val isGarageManeuverAvailable: Boolean = false,
    val isBasicManeuverAvailable: Boolean = false,
    val isTPAManeuverAvailable: Boolean = false
)
