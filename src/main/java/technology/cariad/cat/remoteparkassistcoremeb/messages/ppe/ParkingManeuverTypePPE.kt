/*
 * PPE parking maneuver type; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

enum class ParkingManeuverTypePPE {
    INIT,
    PARALLEL,
    PERPENDICULAR,
    GARAGE,
    BASIC,
    CUSTOM_DRIVE,
    TPA,
    AAA
}
