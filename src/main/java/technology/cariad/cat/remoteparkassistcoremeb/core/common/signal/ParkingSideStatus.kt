/*
 * Platform-neutral side of a parking maneuver.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.signal

enum class ParkingSideStatus {
    INIT,
    LEFT,
    RIGHT,
    STRAIGHT
}
