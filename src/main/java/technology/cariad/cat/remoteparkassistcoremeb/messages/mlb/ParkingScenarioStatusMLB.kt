/*
 * MLB parking scenario; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

enum class ParkingScenarioStatusMLB {
    INIT,
    PARALLEL,
    PERPENDICULAR,
    GARAGE,
    BASIC,
    CUSTOM_DRIVE
}
