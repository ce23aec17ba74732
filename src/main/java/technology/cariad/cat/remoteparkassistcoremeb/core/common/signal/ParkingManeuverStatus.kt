/*
 * Platform-neutral kind of parking maneuver: in, out, or along a trained route.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.signal

enum class ParkingManeuverStatus {
    INIT,
    PARKING_IN,
    PARKING_OUT,
    TRAINED_PARKING_IN,
    TRAINED_PARKING_OUT
}
