/*
 * MEB active parking maneuver; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

enum class ParkingManeuverActiveStatusMEB {
    INIT,
    PARKING_IN,
    PARKING_OUT
}
