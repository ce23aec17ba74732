/*
 * MEB DDA status; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.meb

enum class DDAStatusMEB {
    INIT
}
