/*
 * MLB parking direction; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

enum class ParkingDirectionStatusMLB {
    INIT,
    FORWARD,
    BACKWARD
}
