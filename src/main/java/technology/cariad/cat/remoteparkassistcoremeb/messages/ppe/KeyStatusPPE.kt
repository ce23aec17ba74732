/*
 * PPE key status; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

enum class KeyStatusPPE {
    INIT,
    KEY_IN_RANGE,
    KEY_LEAVING_RANGE,
    KEY_OUT_OF_RANGE,
    KEY_INVALID,
    KEY_INSIDE_CAR,
    MULTIPLE_CAR_KEYS_FOUND
}
