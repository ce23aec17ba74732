/*
 * PPE user command; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

enum class UserCommandStatusPPE {
    STOP,
    DRIVE_1,
    DRIVE_2,
    CUSTOM_FINISH
}
