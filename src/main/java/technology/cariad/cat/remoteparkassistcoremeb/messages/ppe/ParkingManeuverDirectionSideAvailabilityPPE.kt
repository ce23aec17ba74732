/*
 * Which PPE maneuver, side and direction combinations the car offers, one flag each.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

/**
 * Eighteen independent flags, all false by default, so a default instance offers nothing. Parking
 * out and parking in each have forward and backward flags for left, straight and right, plus
 * parallel flags for left and right. The trained maneuver has one flag for each.
 */
data class ParkingManeuverDirectionSideAvailabilityPPE(
    val isLeftForwardParkingOutAvailable: Boolean = false,
    val isStraightForwardParkingOutAvailable: Boolean = false,
    val isRightForwardParkingOutAvailable: Boolean = false,
    val isLeftBackwardParkingOutAvailable: Boolean = false,
    val isStraightBackwardParkingOutAvailable: Boolean = false,
    val isRightBackwardParkingOutAvailable: Boolean = false,
    val isLeftParallelParkingOutAvailable: Boolean = false,
    val isRightParallelParkingOutAvailable: Boolean = false,
    val isLeftForwardParkingInAvailable: Boolean = false,
    val isStraightForwardParkingInAvailable: Boolean = false,
    val isRightForwardParkingInAvailable: Boolean = false,
    val isLeftBackwardParkingInAvailable: Boolean = false,
    val isStraightBackwardParkingInAvailable: Boolean = false,
    val isRightBackwardParkingInAvailable: Boolean = false,
    val isLeftParallelParkingInAvailable: Boolean = false,
    val isRightParallelParkingInAvailable: Boolean = false,
    val isTrainedParkingOutAvailable: Boolean = false,
    val isTrainedParkingInAvailable: Boolean = false
)
