/*
 * MLB user command; invert() flips its two bits; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

enum class UserCommandStatusMLB {
    STOP,
    DRIVE_1,
    DRIVE_2,
    CUSTOM_FINISH
}
