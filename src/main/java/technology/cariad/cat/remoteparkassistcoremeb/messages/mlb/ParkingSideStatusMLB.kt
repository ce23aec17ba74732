/*
 * MLB parking side; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

enum class ParkingSideStatusMLB {
    INIT,
    LEFT,
    RIGHT,
    STRAIGHT
}
