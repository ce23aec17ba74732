/*
 * MLB parking maneuver; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

enum class ParkingManeuverStatusMLB {
    INIT,
    PARKING,
    PULLOUT
}
