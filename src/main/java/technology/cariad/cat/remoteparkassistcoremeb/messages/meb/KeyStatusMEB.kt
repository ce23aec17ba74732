/*
 * MEB key status; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

enum class KeyStatusMEB {
    INIT,
    KEY_IN_RANGE,
    KEY_LEAVING_RANGE,
    KEY_OUT_OF_RANGE,
    KEY_INVALID
}
