/*
 * PPE whether the maneuver can be undone; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

enum class ParkingReversibleAvailabilityPPE {
    NOT_REVERSIBLE,
    REVERSIBLE
}
