/*
 * MLB key status; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

enum class KeyStatusMLB {
    INIT,
    KEY_IN_RANGE,
    KEY_LEAVING_RANGE,
    KEY_OUT_OF_RANGE,
    KEY_INVALID
}
