/*
 * MLB current gear; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

enum class GearStatusMLB {
    INIT,
    D,
    S,
    R
}
