/*
 * MLB DDA status; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

enum class DDAStatusMLB {
    INIT
}
