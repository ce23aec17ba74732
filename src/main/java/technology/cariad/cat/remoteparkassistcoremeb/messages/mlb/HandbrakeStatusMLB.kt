/*
 * MLB handbrake status; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

enum class HandbrakeStatusMLB {
    INIT,
    PARKING_ACTIVE
}
