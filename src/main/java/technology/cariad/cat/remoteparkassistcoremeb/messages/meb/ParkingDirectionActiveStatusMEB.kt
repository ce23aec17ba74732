/*
 * MEB active parking direction; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

enum class ParkingDirectionActiveStatusMEB {
    INIT,
    FORWARD,
    BACKWARD
}
