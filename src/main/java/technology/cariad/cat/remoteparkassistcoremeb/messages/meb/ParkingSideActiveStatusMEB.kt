/*
 * MEB active parking side; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

enum class ParkingSideActiveStatusMEB {
    INIT,
    LEFT,
    RIGHT,
    STRAIGHT
}
