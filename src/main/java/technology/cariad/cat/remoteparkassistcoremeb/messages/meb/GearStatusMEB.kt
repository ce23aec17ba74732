/*
 * MEB current gear; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

enum class GearStatusMEB {
    INIT,
    P,
    R,
    D
}
