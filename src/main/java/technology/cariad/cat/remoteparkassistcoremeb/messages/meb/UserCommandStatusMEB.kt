/*
 * MEB user command; invert() flips its two bits; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

enum class UserCommandStatusMEB {
    STOP,
    DRIVE_1,
    DRIVE_2,
    CUSTOM_FINISH
}
