/*
 * MLB whether the maneuver can be undone; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

enum class ParkingReversibleStatusMLB {
    NOT_REVERSIBLE,
    REVERSIBLE
}
