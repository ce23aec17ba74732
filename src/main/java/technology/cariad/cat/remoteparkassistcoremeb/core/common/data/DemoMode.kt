/*
 * Which simulated car and maneuver the demo communication plays, or none.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.data

enum class DemoMode {
    INACTIVE,
    MEB_PARKING_IN,
    MEB_PARKING_OUT,
    MLB_PARKING_IN,
    MLB_PARKING_OUT
}
