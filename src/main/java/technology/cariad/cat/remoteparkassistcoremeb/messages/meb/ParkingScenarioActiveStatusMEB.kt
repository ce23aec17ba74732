/*
 * MEB active parking scenario; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

enum class ParkingScenarioActiveStatusMEB {
    INIT,
    PARALLEL,
    PERPENDICULAR,
    GARAGE,
    BASIC,
    CUSTOM_DRIVE,
    TPA_OR_AAA
}
