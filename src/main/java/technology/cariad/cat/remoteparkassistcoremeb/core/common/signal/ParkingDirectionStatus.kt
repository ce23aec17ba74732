/*
 * Platform-neutral direction of a parking maneuver.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.signal

enum class ParkingDirectionStatus {
    INIT,
    FORWARD,
    BACKWARD
}
